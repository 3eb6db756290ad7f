/*
 * Converts a Footer into a HeaderFooter whose border is parsed from the footer's style string, and
 * copies nothing else. The one-argument convert creates the target and delegates to the
 * two-argument form.
 */
package kd.bos.print.business.metedata.transformer.convert.support.container;

import java.util.HashMap;
import java.util.Map;

import kd.bos.metadata.print.control.Footer;
import kd.bos.print.api.metedata.control.HeaderFooter;
import kd.bos.print.business.metedata.transformer.convert.ConversionUtils;
import kd.bos.print.business.metedata.transformer.convert.converter.ConvertResult;
import kd.bos.print.business.metedata.transformer.convert.support.BaseControlConverter;

public class FooterConverter<S extends Footer, T extends HeaderFooter>
        extends BaseControlConverter<S, T> {

    @Override
    public Map<String, String> getConvertPairType() {
        Map<String, String> convertPair = new HashMap<>(2);
        convertPair.put("sourceType", Footer.class.getName());
        convertPair.put("targetType", HeaderFooter.class.getName());
        return convertPair;
    }

    @Override
    public ConvertResult<T> convert(S source) {
        ConvertResult<T> convertResult = new ConvertResult<>();
        convertResult.setTarget(new HeaderFooter());
        convert(source, convertResult);
        return convertResult;
    }

    /**
     * Expects convertResult to already hold a target. Only the border is written, so any other
     * fields already set on a reused result are kept.
     */
    @Override
    public ConvertResult<T> convert(S source, ConvertResult<T> convertResult) {
        T target = convertResult.getTarget();
        target.setBorder(ConversionUtils.parseStyle(source.getStyle()));
        return convertResult;
    }

    @Override
    public String getControlType() {
        return "Footer";
    }
}
