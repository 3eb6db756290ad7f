/* Stand-in (print engine): a column of a grid - its index and width per language. */
package kd.bos.print.api.metedata.control.grid.layoutgrid;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.Control;

public class LayoutGridColumn extends Control {

    private static final long serialVersionUID = 1L;

    private Integer index;
    private LocaleValue<Number> columnWidth;

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setColumnWidth(LocaleValue<Number> columnWidth) {
        this.columnWidth = columnWidth;
    }
}
