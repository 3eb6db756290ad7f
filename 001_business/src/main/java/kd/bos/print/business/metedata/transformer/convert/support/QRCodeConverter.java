/*
 * Converts a designer QRCode control into a print API QRCode and sets only the error-correction
 * level here. Any other properties come from the further passes the conversion service runs on the
 * same result.
 */
package kd.bos.print.business.metedata.transformer.convert.support;

import java.util.HashMap;
import java.util.Map;

import kd.bos.metadata.print.control.QRCode;
import kd.bos.print.business.metedata.transformer.convert.converter.ConvertResult;

/**
 * QRCode 转换
 */
public class QRCodeConverter<S extends QRCode, T extends kd.bos.print.api.metedata.control.QRCode> extends BaseDsControlConverter<S, T> {
    @Override
    public Map<String, String> getConvertPairType() {
        Map<String, String> convertPair = new HashMap<>(2);

        convertPair.put("sourceType", QRCode.class.getName());
        convertPair.put("targetType", kd.bos.print.api.metedata.control.QRCode.class.getName());

        return convertPair;
    }

    @Override
    public ConvertResult convert(S source) {
        ConvertResult<T> convertResult = new ConvertResult<>();
        convertResult.setTarget((T) new kd.bos.print.api.metedata.control.QRCode());
        convert(source, convertResult);
        return convertResult;
    }

    @Override
    public ConvertResult<T> convert(S source, ConvertResult<T> convertResult) {
        kd.bos.print.api.metedata.control.QRCode target = convertResult.getTarget();
        // pdf417
        if ("pdf_417".equals(source.getQRMode())) {
            target.setErrorCollect("Q");
        } else {
            target.setErrorCollect(source.getErrorCorrection());
        }
        return convertResult;
    }

    @Override
    public String getControlType() {
        return "QRCode";
    }
}
