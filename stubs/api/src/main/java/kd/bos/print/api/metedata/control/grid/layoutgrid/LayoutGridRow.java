/*
 * Stand-in (print engine): a row of a grid - its index, height per language and row type ("Layout",
 * "Normal" title row, "Detail" data row, "Statistic" total row, "Group" group row); a group row binds
 * the field it groups by.
 */
package kd.bos.print.api.metedata.control.grid.layoutgrid;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.BaseDsControl;

public class LayoutGridRow extends BaseDsControl {

    private static final long serialVersionUID = 1L;

    private Integer index;
    private LocaleValue<Number> rowHeight;
    private String rowType;

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setRowHeight(LocaleValue<Number> rowHeight) {
        this.rowHeight = rowHeight;
    }

    public String getRowType() {
        return rowType;
    }

    public void setRowType(String rowType) {
        this.rowType = rowType;
    }
}
