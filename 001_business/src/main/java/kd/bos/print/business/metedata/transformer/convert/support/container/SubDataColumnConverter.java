/*
 * Converts SubDataColumn metadata into a LayoutGridColumn using LayoutColumnConverter's logic
 * unchanged; only the registered source type differs, so any change to column conversion there
 * applies here as well.
 */
package kd.bos.print.business.metedata.transformer.convert.support.container;

import java.util.HashMap;
import java.util.Map;

import kd.bos.metadata.print.control.SubDataColumn;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridColumn;

public class SubDataColumnConverter <S extends SubDataColumn, T extends LayoutGridColumn> extends LayoutColumnConverter<S, T>{
    @Override
    public Map<String, String> getConvertPairType() {
        Map<String, String> convertPair = new HashMap<>(2);
        convertPair.put("sourceType", SubDataColumn.class.getName());
        convertPair.put("targetType", LayoutGridColumn.class.getName());
        return convertPair;
    }

}
