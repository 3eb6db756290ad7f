/*
 * Converts a print-metadata layout grid into the print API's LayoutGrid, copying font and border
 * settings, sizing it from its children and translating merged regions. The source's child
 * controls are split into a column list and a row list, and the grid's height is the sum of the
 * row heights and its width the sum of the column widths. Merge blocks given as inclusive left,
 * right, top and bottom indexes become start-and-length entries keyed by their top-left cell.
 */
package kd.bos.print.business.metedata.transformer.convert.support.container;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.print.control.BaseControl;
import kd.bos.metadata.print.control.BaseGrid;
import kd.bos.metadata.print.control.DataRow;
import kd.bos.metadata.print.control.LayoutColumn;
import kd.bos.metadata.print.control.LayoutRow;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGrid;
import kd.bos.print.business.metedata.transformer.convert.ConversionUtils;
import kd.bos.print.business.metedata.transformer.convert.converter.ConvertResult;
import kd.bos.print.business.metedata.transformer.convert.support.BaseControlConverter;

public class LayoutGridConverter<S extends BaseGrid, T extends LayoutGrid> extends BaseControlConverter <S, T> {
    @Override
    public Map<String, String> getConvertPairType() {
        Map<String, String> convertPair = new HashMap<>(2);
        // Registered against the metadata LayoutGrid class, although the type parameter accepts
        // any BaseGrid.
        convertPair.put("sourceType", kd.bos.metadata.print.control.LayoutGrid.class.getName());
        convertPair.put("targetType", LayoutGrid.class.getName());
        return convertPair;
    }

    @Override
    public ConvertResult<T> convert(S source) {
        ConvertResult<T> convertResult = new ConvertResult<>();
        convertResult.setTarget((T) new LayoutGrid());
        convert(source, convertResult);
        return convertResult;
    }

    @Override
    public ConvertResult<T> convert(S source, ConvertResult<T> convertResult) {
        LayoutGrid target = convertResult.getTarget();

        target.setFontName(ConversionUtils.getNameByLocaleString(source.getFontName()));
        target.setFontSizeF(new LocaleValue(new Float(new BigDecimal(source.getFontSize()).floatValue())));

        target.setBorderType("noneBorder");
        target.setBorder(ConversionUtils.parseStyle(source.getStyle()));
        Map<String, List> map = getRowAndColumnMap(source);

        target.setHeight(getHeight(source, map.get("row")));
        target.setWidth(getWidth(source, map.get("column")));
        setMergeBlock(source, target);

        return convertResult;
    }

    /**
     * Example: rows of heights 20 and 30 give a grid height of 50.
     */
    private LocaleValue<Number> getHeight(S source, List<BaseControl> rowList) {
        Float height = new Float(0);
        for(BaseControl layoutRow: rowList) {
            height += ConversionUtils.getNumByLocaleString(layoutRow.getHeight());
        }
        return new LocaleValue(height);
    }

    private LocaleValue<Number> getWidth(S source, List<LayoutColumn> columnList) {
        Float width = new Float(0);
        for(LayoutColumn layoutColumn: columnList) {
            width += ConversionUtils.getNumByLocaleString(layoutColumn.getWidth());
        }
        return new LocaleValue(width);
    }

    /**
     * Example: a block with left 1, right 3, top 0 and bottom 1 becomes key "0_1" with
     * columnLength 3, rowLength 2, columnStart 1 and rowStart 0. Blocks sharing a top-left cell
     * share a key, so the later one replaces the earlier. A null block list leaves the config
     * empty, and a block missing any of the four keys throws NullPointerException on unboxing.
     */
    private void setMergeBlock(S source, LayoutGrid target) {
        List<Map<String, Integer>> mergeBlocks = source.getMergeBlocks();
        // LinkedHashMap keeps entries in the source's block order.
        Map<String, Map<String, Integer>> mergeConfig = new LinkedHashMap<>();
        target.setMergeConfig(mergeConfig);
        if(source.getMergeBlocks() != null) {
            for(Map<String, Integer> map: mergeBlocks) {
                Map<String, Integer> configs = new LinkedHashMap<>();
                Integer columnStart = map.get("left");
                Integer columnLength = map.get("right")-map.get("left") + 1;
                Integer rowStart = map.get("top");
                Integer rowLength = map.get("bottom") - map.get("top") + 1;
                String key = rowStart.toString() + "_" + columnStart.toString();
                configs.put("columnLength", columnLength);
                configs.put("rowLength", rowLength);
                configs.put("columnStart", columnStart);
                configs.put("rowStart", rowStart);

                mergeConfig.put(key, configs);
            }
        }
    }

    /**
     * Sorts the grid's direct children: LayoutColumn goes to "column", LayoutRow or DataRow goes
     * to "row", and anything else is ignored. A key exists only once a matching child is found,
     * and getHeight and getWidth iterate their lists directly, so the grid needs at least one row
     * and one column.
     */
    private Map<String, List> getRowAndColumnMap(S source) {
        List<BaseControl<?>> controls = source.get();
        Map<String, List> map = new HashMap<>();

        for(BaseControl baseControl: controls) {
            if(baseControl instanceof LayoutColumn) {
                // The first match stores a fresh list, and later matches get that stored list
                // back, so add grows it in place and putIfAbsent does nothing.
                List colList = map.getOrDefault("column", new ArrayList<BaseControl>());
                colList.add(baseControl);
                map.putIfAbsent("column", colList);
            }else if (baseControl instanceof LayoutRow || baseControl instanceof DataRow) {
                List<BaseControl> rowList = map.getOrDefault("row", new ArrayList<BaseControl>());
                rowList.add(baseControl);
                map.putIfAbsent("row", rowList);
            }
        }

        return map;
    }

    @Override
    public String getControlType() {
        return "LayoutGrid";
    }
}
