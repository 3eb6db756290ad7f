/*
 * Stand-in (print engine): a layout grid - a table of fixed rows and columns (LayoutGridRow,
 * LayoutGridColumn) whose cells (LayoutGridCell) are elements of the same page, linked by parentId,
 * rowId and columnId. mergeConfig holds the merged blocks: "<rowStart>_<columnStart>" ->
 * {rowStart, columnStart, rowLength, columnLength}.
 */
package kd.bos.print.api.metedata.control.grid.layoutgrid;

import java.util.Map;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.BaseControl;

public class LayoutGrid extends BaseControl {

    private static final long serialVersionUID = 1L;

    private LocaleValue<String> fontName;
    private LocaleValue<Float> fontSizeF;
    private String borderType;
    private Map<String, Map<String, Integer>> mergeConfig;

    public void setFontName(LocaleValue<String> fontName) {
        this.fontName = fontName;
    }

    public void setFontSizeF(LocaleValue<Float> fontSizeF) {
        this.fontSizeF = fontSizeF;
    }

    public void setBorderType(String borderType) {
        this.borderType = borderType;
    }

    public void setMergeConfig(Map<String, Map<String, Integer>> mergeConfig) {
        this.mergeConfig = mergeConfig;
    }
}
