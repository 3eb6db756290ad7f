/*
 * Builds a print API Paper from a PrintFormAp. It first rewrites the ISO B4, B5 and A5 names on
 * the source to short names. It keeps A3, A4, A5, B4 and B5 as the paper type and labels any other
 * value Custom. It then copies the id, direction, name, economy flags, margins, width and height,
 * parsing each size from its locale string.
 */
package kd.bos.print.business.metedata.transformer.convert.support;

import java.util.HashMap;
import java.util.Map;

import kd.bos.metadata.form.PrintFormAp;
import kd.bos.print.api.metedata.control.Paper;
import kd.bos.print.business.metedata.transformer.convert.ConversionUtils;
import kd.bos.print.business.metedata.transformer.convert.converter.ConvertResult;

/**
 * 纸张转换器
 */
public class PaperConverter {

    public Map<String, String> getConvertPairType() {

        Map<String, String> convertPair = new HashMap<>(2);

        convertPair.put("sourceType", PrintFormAp.class.getName());
        convertPair.put("targetType", Paper.class.getName());

        return convertPair;
    }

    public ConvertResult convert(Object source) {

        PrintFormAp printFormAp = (PrintFormAp)source;
        
        Paper paper = new Paper();

        // The result wraps this same Paper instance, so the setters below fill the target that is
        // returned.
        ConvertResult convertResult = new ConvertResult<>(paper);

        String ptype = printFormAp.getPaper();

        // This normalization writes back into the source PrintFormAp, so callers see the short
        // name on it afterwards. For example, iso-b5 becomes B5, which the standard-size check
        // then keeps.
        if("iso-b4".equals(ptype)){
            printFormAp.setPaper("B4");
        }else if("iso-b5".equals(ptype)){
            printFormAp.setPaper("B5");
        }else if("iso-a5".equals(ptype)){
            printFormAp.setPaper("A5");
        }

        // Any other name, for example Letter or a null paper, becomes Custom. The real size is
        // then carried only by the width and height set below.
        if(isDefaultPaperType(printFormAp.getPaper())) {
            paper.setPaperType(printFormAp.getPaper());
        }else{
            paper.setPaperType("Custom");
        }

        paper.setType("Paper");

        paper.setId(printFormAp.getId());

        paper.setPaperDirection(printFormAp.getPaperDirection());

        paper.setName(ConversionUtils.getNameByLocaleString(printFormAp.getName()));
        paper.setHorizonEconomize(printFormAp.isHorEconomic());
        paper.setVerticalEconomize(printFormAp.isVerEconomic());

        setMarginAndWH(printFormAp,paper);

        return convertResult;
    }

    private boolean isDefaultPaperType(String paperType) {

        if ("A3".equals(paperType)||"A4".equals(paperType)||"A5".equals(paperType)||"B4".equals(paperType)||"B5".equals(paperType)){
            return true;
        }
        return false;
    }

    public ConvertResult convert(Object source, ConvertResult convertResult) {

        return null;
    }

    private void setMarginAndWH(PrintFormAp printFormAp, Paper paper) {

        paper.setMarginBottom(ConversionUtils.getNumByLocaleString(printFormAp.getMarginBottom()));

        paper.setMarginLeft(ConversionUtils.getNumByLocaleString(printFormAp.getMarginLeft()));
        paper.setMarginRight(ConversionUtils.getNumByLocaleString(printFormAp.getMarginRight()));
        paper.setMarginTop(ConversionUtils.getNumByLocaleString(printFormAp.getMarginTop()));

        paper.setWidth(ConversionUtils.getNumByLocaleString(printFormAp.getWidth()));
        paper.setHeight(ConversionUtils.getNumByLocaleString(printFormAp.getHeight()));

    }
}
