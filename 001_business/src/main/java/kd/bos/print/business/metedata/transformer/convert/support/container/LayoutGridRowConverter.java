/*
 * Converts a print-metadata layout row into a LayoutGridRow of row type Layout, carrying over only
 * the row height.
 */
package kd.bos.print.business.metedata.transformer.convert.support.container;

import java.util.HashMap;
import java.util.Map;

import kd.bos.metadata.print.control.LayoutRow;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridRow;
import kd.bos.print.business.metedata.transformer.convert.ConversionUtils;
import kd.bos.print.business.metedata.transformer.convert.converter.ConvertResult;
import kd.bos.print.business.metedata.transformer.convert.support.BaseDsControlConverter;

public class LayoutGridRowConverter<S extends LayoutRow, T extends LayoutGridRow> extends BaseDsControlConverter<S, T> {
    @Override
    public Map<String, String> getConvertPairType() {
        Map<String, String> convertPair = new HashMap<>(2);
        convertPair.put("sourceType", LayoutRow.class.getName());
        convertPair.put("targetType", LayoutGridRow.class.getName());
        return convertPair;
    }

    @Override
    public ConvertResult<T> convert(S source) {
        ConvertResult<T> convertResult = new ConvertResult<>();
        convertResult.setTarget((T)new LayoutGridRow());
        convert(source, convertResult);
        return convertResult;
    }

    @Override
    public ConvertResult<T> convert(S source, ConvertResult<T> convertResult) {
        LayoutGridRow target = convertResult.getTarget();
        // Every row gets index 0, whatever its place in the grid.
        target.setIndex(0);
        // The height becomes a locale-keyed number through ConversionUtils, the same form
        // LayoutGridCellConverter uses when a cell takes its height from its row.
        target.setRowHeight(ConversionUtils.getLocaleNumByLocaleString(source.getHeight()));
        target.setRowType("Layout");
        return convertResult;
    }

    @Override
    public String getControlType(){
        return "DataRow";
    }

}
