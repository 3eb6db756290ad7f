/*
 * Stand-in (print engine): a cell of a data grid; a statistic cell sums its field over the data
 * (statType "sum"), the page ("pageSum") or the group ("groupSum"), others have "noStat".
 */
package kd.bos.print.api.metedata.control.grid.datagrid;

import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridCell;

public class DataGridCell extends LayoutGridCell {

    private static final long serialVersionUID = 1L;

    private String statType;

    public void setStatType(String statType) {
        this.statType = statType;
    }
}
