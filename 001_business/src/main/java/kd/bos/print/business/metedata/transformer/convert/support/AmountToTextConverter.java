/*
 * Turns a print Amount control into a Text control: convert(S) makes a new Text target, and the
 * two-argument overload runs the inherited text conversion on it, adds the amount settings, then
 * fixes the text format to "Amount".
 */
package kd.bos.print.business.metedata.transformer.convert.support;

import java.util.HashMap;
import java.util.Map;

import kd.bos.metadata.print.control.Amount;
import kd.bos.print.api.metedata.control.Text;
import kd.bos.print.api.metedata.control.prop.UpperCase;
import kd.bos.print.business.metedata.transformer.convert.converter.ConvertResult;

/**
 * 金额控件转换为文本控件
 *
 */
public class AmountToTextConverter<S extends Amount, T extends Text> extends TextConverter<S, T> {
    @Override
    public Map<String, String> getConvertPairType() {
        Map<String, String> convertPair = new HashMap<>(2);
        convertPair.put("sourceType", Amount.class.getName());
        convertPair.put("targetType", Text.class.getName());
        return convertPair;
    }

    @Override
    public ConvertResult<T> convert(S source) {
        ConvertResult<T> convertResult = new ConvertResult();
        convertResult.setTarget((T) new Text());
        convert(source, convertResult);
        return convertResult;
    }

    @Override
    public ConvertResult<T> convert(S source, ConvertResult<T> convertResult) {
        Text target = convertResult.getTarget();
        // The inherited text conversion runs first, so the amount-specific settings below are
        // applied after it.
        super.convert(source, convertResult);
        setWriting(source, target);
        target.setTextFormat("Amount");
        return convertResult;
    }

    /**
     * 大写 参数
     *
     * @param source 金额控件
     * @param target 文本控件
     */
    private void setWriting(S source, Text target) {
        // Only the exact string "lowercase" selects no uppercase; any other letter type, including
        // null, gets the ZhUpper form.
        if ("lowercase".equals(source.getLetterType())) {
            target.setUppercaseType(UpperCase.getNoUpper());
        } else {
            target.setUppercaseType(UpperCase.getZhUpper());
        }
        if (source.getSymbol().isEmpty()) {
            target.setCurrencyCode("-");
        } else {
            target.setCurrencyCode(source.getSymbol());
        }
        target.setPrecision(-1);
        target.setIgnoreTailZero(source.isIgnoreTailZero());
        target.setIgnoreZero(source.isIgnoreZero());
        target.setShowCurrencySymbol(source.isShowCySymbol());
        target.setShowCurrencyCode(source.isShowCyCode());
        // Either display flag replaces the code chosen above: a symbol "¥" with showCySymbol true
        // ends as "FROM_CURRENCY", so the symbol or "-" is kept only when both flags are false.
        if (source.isShowCyCode() || source.isShowCySymbol()) {
            target.setCurrencyCode("FROM_CURRENCY");
        }
    }

}
