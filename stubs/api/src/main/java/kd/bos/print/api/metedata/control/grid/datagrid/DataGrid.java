/*
 * Stand-in (print engine): a data grid - a grid whose detail row repeats for each row of its data
 * source ("<form>.<entry>", a referenced or a custom data source), with the data source's display
 * text, its sub grids (ids), sort settings, and paging options (fixed rows per page, no blank rows,
 * title row on every page, rows grow with their text).
 */
package kd.bos.print.api.metedata.control.grid.datagrid;

import java.util.List;

import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGrid;
import kd.bos.print.api.metedata.control.prop.SortSetting;

public class DataGrid extends LayoutGrid {

    private static final long serialVersionUID = 1L;

    private String dataSource;
    private String dataSourceText;
    private List<String> subGridId;
    private List<SortSetting> sortSettings;
    private String sortSettingsText;
    private Boolean notBlankRow;
    private Boolean autoAdjustHeight;
    private Boolean normalRowEveryPage;
    private Boolean fixedRowAtPage;
    private Integer fixedRowCount;

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setDataSourceText(String dataSourceText) {
        this.dataSourceText = dataSourceText;
    }

    public List<String> getSubGridId() {
        return subGridId;
    }

    public void setSortSettings(List<SortSetting> sortSettings) {
        this.sortSettings = sortSettings;
    }

    public void setSortSettingsText(String sortSettingsText) {
        this.sortSettingsText = sortSettingsText;
    }

    public void setNotBlankRow(Boolean notBlankRow) {
        this.notBlankRow = notBlankRow;
    }

    public void setAutoAdjustHeight(Boolean autoAdjustHeight) {
        this.autoAdjustHeight = autoAdjustHeight;
    }

    public void setNormalRowEveryPage(Boolean normalRowEveryPage) {
        this.normalRowEveryPage = normalRowEveryPage;
    }

    public void setFixedRowAtPage(Boolean fixedRowAtPage) {
        this.fixedRowAtPage = fixedRowAtPage;
    }

    public void setFixedRowCount(Integer fixedRowCount) {
        this.fixedRowCount = fixedRowCount;
    }
}
