/*
 * Converts a sub data grid nested in a data grid's row into a SubDataGrid that hangs off the paper
 * and points back to its owning data grid. It records each sub grid under that data grid's id in
 * the shared context and flags that sub grids exist. Then it hands off to the inherited data grid
 * conversion with the same context.
 */
package kd.bos.print.business.metedata.transformer.convert.support.container;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.print.control.BaseControl;
import kd.bos.metadata.print.control.SubDataGrid;
import kd.bos.print.business.metedata.transformer.convert.converter.ConvertResult;

public class SubDataGridConverter<S extends SubDataGrid, T extends kd.bos.print.api.metedata.control.grid.datagrid.SubDataGrid> extends DataGridConverter<S, T>{
    @Override
    public Map<String, String> getConvertPairType() {
        Map<String, String> convertPair = new HashMap<>(2);
        convertPair.put("sourceType", SubDataGrid.class.getName());
        convertPair.put("targetType", kd.bos.print.api.metedata.control.grid.datagrid.SubDataGrid.class.getName());
        return convertPair;
    }

    @Override
    public String getControlType(){
        return "SubDataGrid";
    }

    @Override
    public ConvertResult<T> convert(S source, Map ctx){
        ConvertResult<T> convertResult = new ConvertResult<>();
        convertResult.setTarget((T)new kd.bos.print.api.metedata.control.grid.datagrid.SubDataGrid());
        T target = convertResult.getTarget();
        // Resolved before the source is re-parented to the paper id on the next line.
        String dataGridId = getPid(source.getId(),ctx);
        source.setParentId((String) ctx.get("paperId"));
        target.setParentGridId(dataGridId);
        target.setSubGridDirection("bottom");
        // Example: sub grids S1 and then S2 under data grid D leave ctx holding "dataGrid_D" as
        // [S1, S2]; ctx must accept puts.
        List subGridIds = (List)ctx.getOrDefault("dataGrid_" + dataGridId,new ArrayList<>());
        subGridIds.add(source.getId());
        ctx.put("dataGrid_" + dataGridId,subGridIds);
        ctx.put("hasSub",true);
        convert(source, convertResult, ctx);
        return convertResult;
    }

    /**
     * Walks up mapItems from the item to its parent and then to that parent's parent, and returns
     * the latter's parent id; every level must be present in the map.
     */
    private String getPid(String id,Map ctx) {
        Map<String, BaseControl<?>> mapItems = (Map<String, BaseControl<?>>)ctx.get("mapItems");
        BaseControl item = mapItems.get(id);
        BaseControl rowItem = mapItems.get(item.getParentId());
        BaseControl gridItem = mapItems.get(rowItem.getParentId());

        return gridItem.getParentId();
    }

}
