/*
 * Maps a print Barcode control onto the API Barcode control: convert(S) creates a fresh target and
 * passes it to the two-argument overload, which copies the label flag and the encode mode.
 */
package kd.bos.print.business.metedata.transformer.convert.support;

import java.util.HashMap;
import java.util.Map;

import kd.bos.metadata.print.control.Barcode;
import kd.bos.print.business.metedata.transformer.convert.converter.ConvertResult;

/**
 * 条形码控件转换.
 */
public class BarcodeConverter<S extends Barcode, T extends kd.bos.print.api.metedata.control.Barcode> extends BaseDsControlConverter<S, T> {
	@Override
	public Map<String,String> getConvertPairType(){
		Map<String,String> convertPair = new HashMap<String, String>(2);
		convertPair.put("sourceType",Barcode.class.getName());
		convertPair.put("targetType",kd.bos.print.api.metedata.control.Barcode.class.getName());
		return convertPair;
	}

	@Override
	public ConvertResult<T> convert(S source) {
		ConvertResult<T> convertResult = new ConvertResult<>();
		convertResult.setTarget((T)new kd.bos.print.api.metedata.control.Barcode());
		convert(source, convertResult);
		return convertResult;
	}

	@Override
	public ConvertResult<T> convert(S source, ConvertResult<T> convertResult) {
		// T is bounded by the API Barcode, so the target needs no cast; nothing else on it, such
		// as position or size, is set by this method.
		kd.bos.print.api.metedata.control.Barcode target = convertResult.getTarget();
		target.setShowLabel(source.isDisplayText());
		target.setEncodeMode(source.getEncodeMode());
		if(source.getDpi() != 300) {
			
		}
		return convertResult;
	}

	@Override
	public String getControlType() {
		return "Barcode";
	}
}
