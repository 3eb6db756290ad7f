/* Stand-in (print engine): a sub grid of a data grid (parentGridId), placed to its "right" or at the "bottom". */
package kd.bos.print.api.metedata.control.grid.datagrid;

public class SubDataGrid extends DataGrid {

    private static final long serialVersionUID = 1L;

    private String parentGridId;
    private String subGridDirection;

    public String getParentGridId() {
        return parentGridId;
    }

    public void setParentGridId(String parentGridId) {
        this.parentGridId = parentGridId;
    }

    public String getSubGridDirection() {
        return subGridDirection;
    }

    public void setSubGridDirection(String subGridDirection) {
        this.subGridDirection = subGridDirection;
    }
}
