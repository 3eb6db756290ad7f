/*
 * Turns a print-metadata layout cell into a LayoutGridCell, placing it through the "mapItems"
 * id-to-control map carried in the conversion context. Only the context-taking path fills the
 * cell: it runs the inherited text conversion, then sets size, border, parent, row and column ids.
 * A cell's parent is its row, the row's parent is the grid, and the grid's columns are the
 * LayoutColumn entries that share that grid as parent.
 */
package kd.bos.print.business.metedata.transformer.convert.support.container;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.print.control.BaseControl;
import kd.bos.metadata.print.control.LayoutCell;
import kd.bos.metadata.print.control.LayoutColumn;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridCell;
import kd.bos.print.business.metedata.transformer.convert.ConversionUtils;
import kd.bos.print.business.metedata.transformer.convert.converter.ConvertResult;
import kd.bos.print.business.metedata.transformer.convert.support.TextConverter;

public class LayoutGridCellConverter <S extends LayoutCell, T extends LayoutGridCell> extends TextConverter<S, T> {
    @Override
    public Map<String, String> getConvertPairType() {
        Map<String, String> convertPair = new HashMap<>(2);
        convertPair.put("sourceType", LayoutCell.class.getName());
        convertPair.put("targetType", LayoutGridCell.class.getName());
        return convertPair;
    }

    @Override
    public ConvertResult<T> convert(S source) {
        ConvertResult<T> convertResult = new ConvertResult<>();
        convertResult.setTarget((T)new LayoutGridCell());
        convert(source, convertResult);
        return convertResult;
    }
    /**
     * Returns the result unchanged, so the no-context convert above yields a LayoutGridCell with
     * no fields set.
     */
    @Override
    public ConvertResult<T> convert(S source, ConvertResult<T> convertResult){
        return convertResult;
    }
    @Override
    public ConvertResult<T> convert(S source, Map ctx) {
        ConvertResult<T> convertResult = new ConvertResult<>();
        convertResult.setTarget((T)new LayoutGridCell());
        convert(source, convertResult, ctx);
        return convertResult;
    }

    public ConvertResult<T> convert(S source, ConvertResult<T> convertResult, Map ctx) {
        // Stored in the inherited field before the text conversion, so any use of it there sees
        // this call's context.
        map=ctx;
        // Calls the parent's two-argument convert directly, because this class overrides that
        // overload to do nothing.
        super.convert(source, convertResult);
        LayoutGridCell target = convertResult.getTarget();
        // ctx must hold "mapItems" with entries for the cell's row and the row's grid, or a
        // NullPointerException follows below.
        Map<String, BaseControl<?>> mapKeyItems = (Map)ctx.get("mapItems");
        setWH(mapKeyItems, source, target);
        // Runs after the text conversion, so it replaces any border type set there.
        setDefaultValue(target);
        setPid(mapKeyItems, target, source);
        target.setRowId(mapKeyItems.get(source.getParentId()).getId());
        target.setColumnId(findColumnId(mapKeyItems, source.getIndex(), source.getParentId()));
        target.setCellType("Layout");

        return convertResult;
    }

    private void setPid(Map<String, BaseControl<?>> mapKeyItems, LayoutGridCell target, S source) {
        BaseControl rowControl = mapKeyItems.get(source.getParentId());
        BaseControl gridControl = mapKeyItems.get(rowControl.getParentId());
        target.setParentId(gridControl.getId());
    }

    /**
     * Gathers every LayoutColumn whose parent is the grid owning row pid, sorts them and returns
     * the id at the cell's index. For example, with three columns, index 2 gives the third sorted
     * column, and index 3 throws IndexOutOfBoundsException.
     */
    private String findColumnId(Map<String, BaseControl<?>> mapKeyItems, int index, String pid) {
        List<BaseControl<?>> layoutColumns = new ArrayList<>();
        for(Map.Entry<String,BaseControl<?>> entry:mapKeyItems.entrySet()){
            if(entry.getValue() instanceof LayoutColumn){
                LayoutColumn layoutColumn = (LayoutColumn) entry.getValue();
                if(layoutColumn.getParentId().equals(mapKeyItems.get(pid).getParentId())){
                    layoutColumns.add(entry.getValue());
                }
            }
        }
        ConversionUtils.sortControls(layoutColumns);
        BaseControl column = layoutColumns.get(index);
        return column.getId();
    }

    private void setDefaultValue(LayoutGridCell target) {
        target.setBorderType("noneBorder");
    }

    private void setWH(Map<String, BaseControl<?>> mapKeyItems, S source, LayoutGridCell target) {
        if(source.getWidth()==null){
            // no own width: take the width of the column the cell sits in
            String columnId = findColumnId(mapKeyItems, source.getIndex(),source.getParentId());
            BaseControl baseControl = mapKeyItems.get(columnId);
            LocaleString width = baseControl.getWidth();
            target.setWidth(ConversionUtils.getLocaleNumByLocaleString(width));
        }
        // A missing height falls back to the height of the row holding the cell; a width or height
        // the source does provide is not touched here.
        if(source.getHeight()==null){
            target.setHeight(ConversionUtils.getLocaleNumByLocaleString(mapKeyItems.get(source.getParentId()).getHeight()));
        }
    }

    @Override
    public String getControlType(){
        return "LayoutCell";
    }
}
