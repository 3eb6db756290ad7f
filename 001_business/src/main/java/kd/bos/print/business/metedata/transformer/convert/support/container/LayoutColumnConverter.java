/*
 * Converts a LayoutColumn into a LayoutGridColumn by setting its index and its width, which is
 * parsed from the source's locale width string. The one-argument convert creates the target and
 * delegates to the two-argument form, which DataColumnConverter inherits unchanged.
 */
package kd.bos.print.business.metedata.transformer.convert.support.container;

import java.util.HashMap;
import java.util.Map;

import kd.bos.metadata.print.control.LayoutColumn;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridColumn;
import kd.bos.print.business.metedata.transformer.convert.ConversionUtils;
import kd.bos.print.business.metedata.transformer.convert.converter.ConvertResult;
import kd.bos.print.business.metedata.transformer.convert.support.ControlConverter;

public class LayoutColumnConverter<S extends LayoutColumn, T extends LayoutGridColumn>
        extends ControlConverter<S, T> {

    @Override
    public Map<String, String> getConvertPairType() {
        Map<String, String> convertPair = new HashMap<>(2);
        convertPair.put("sourceType", LayoutColumn.class.getName());
        convertPair.put("targetType", LayoutGridColumn.class.getName());
        return convertPair;
    }

    @Override
    public ConvertResult<T> convert(S source) {
        ConvertResult<T> convertResult = new ConvertResult<>();
        convertResult.setTarget(new LayoutGridColumn());
        convert(source, convertResult);
        return convertResult;
    }

    @Override
    public ConvertResult<T> convert(S source, ConvertResult<T> convertResult) {
        LayoutGridColumn target = convertResult.getTarget();
        // Every converted column starts at index 0, and the width comes from the same
        // locale-number parsing that rows use for their height.
        target.setIndex(0);
        target.setColumnWidth(ConversionUtils.getLocaleNumByLocaleString(source.getWidth()));
        return convertResult;
    }

    /**
     * Reports "DataColumn" even for plain layout columns, and DataColumnConverter inherits this
     * value as well.
     */
    @Override
    public String getControlType() {
        return "DataColumn";
    }
}
