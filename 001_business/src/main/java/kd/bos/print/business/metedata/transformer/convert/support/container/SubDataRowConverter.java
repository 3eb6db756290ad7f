/*
 * Converts SubDataRow metadata into a LayoutGridRow using DataRowConverter's logic unchanged; only
 * the registered source type differs, so any change to data row conversion applies here too.
 */
package kd.bos.print.business.metedata.transformer.convert.support.container;

import java.util.HashMap;
import java.util.Map;

import kd.bos.metadata.print.control.SubDataRow;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridRow;

public class SubDataRowConverter<S extends SubDataRow, T extends LayoutGridRow> extends DataRowConverter<S, T> {
    @Override
    public Map<String, String> getConvertPairType() {
        Map<String, String> convertPair = new HashMap<>(2);
        convertPair.put("sourceType", SubDataRow.class.getName());
        convertPair.put("targetType", LayoutGridRow.class.getName());
        return convertPair;
    }


}
