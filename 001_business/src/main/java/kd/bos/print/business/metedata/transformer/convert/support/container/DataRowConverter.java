/*
 * Converts a DataRow into a LayoutGridRow that carries the row height and the row type. Only the
 * ctx-based overloads fill a target. The one-argument convert and the two-argument convert return
 * null, so callers need convert(source, ctx).
 */
package kd.bos.print.business.metedata.transformer.convert.support.container;

import java.util.HashMap;
import java.util.Map;

import kd.bos.metadata.print.control.DataRow;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridRow;
import kd.bos.print.business.metedata.transformer.convert.ConversionUtils;
import kd.bos.print.business.metedata.transformer.convert.converter.ConvertResult;
import kd.bos.print.business.metedata.transformer.convert.support.BaseControlConverter;

public class DataRowConverter<S extends DataRow, T extends LayoutGridRow>
		extends BaseControlConverter<S, T> {

	@Override
	public Map<String, String> getConvertPairType() {
		Map<String, String> convertPair = new HashMap<>(2);
		convertPair.put("sourceType", DataRow.class.getName());
		convertPair.put("targetType", LayoutGridRow.class.getName());
		return convertPair;
	}

	@Override
	public ConvertResult<T> convert(S source) {
		return null;
	}

	@Override
	public String getControlType() {
		return "DataRow";
	}

	@Override
	public ConvertResult<T> convert(S source, Map ctx) {
	    ConvertResult<T> convertResult = new ConvertResult<>();
	    convertResult.setTarget(new LayoutGridRow());
	    convert(source, convertResult, ctx);
	    return convertResult;
	}

	@Override
	public ConvertResult<T> convert(S source, ConvertResult<T> convertResult) {
	    return null;
	}
	
	public ConvertResult<T> convert(S source, ConvertResult<T> convertResult, Map ctx) {
	    LayoutGridRow target = convertResult.getTarget();
	    // The index always starts at 0. The height is parsed from the locale string through
	    // ConversionUtils. The row type is copied unchanged, for example "Detail", which is the
	    // same value DataGridConverter compares against.
	    target.setIndex(0);
	    target.setRowHeight(ConversionUtils.getLocaleNumByLocaleString(source.getHeight()));
	    target.setRowType(source.getRowType());
	    return convertResult;
	}

}
