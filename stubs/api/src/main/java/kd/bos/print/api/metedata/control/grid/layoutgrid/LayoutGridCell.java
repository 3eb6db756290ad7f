/*
 * Stand-in (print engine): a cell of a grid - a text element whose parent is the grid, placed by its
 * row and column ids; cellType is "Layout", or in a data grid "Normal", "Detail", "Statistic", "Group".
 */
package kd.bos.print.api.metedata.control.grid.layoutgrid;

import kd.bos.print.api.metedata.control.Text;

public class LayoutGridCell extends Text {

    private static final long serialVersionUID = 1L;

    private String rowId;
    private String columnId;
    private String cellType;
    private String borderType;

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public String getCellType() {
        return cellType;
    }

    public void setCellType(String cellType) {
        this.cellType = cellType;
    }

    public void setBorderType(String borderType) {
        this.borderType = borderType;
    }
}
