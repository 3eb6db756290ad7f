/*
 * Stand-in (print engine): a row of a data grid; a detail row may merge rows by fields (mergeByField,
 * ";"-separated) and sum fields of the merged rows (mergeSummaryField), with their display texts.
 */
package kd.bos.print.api.metedata.control.grid.datagrid;

import java.util.List;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridRow;

public class DataGridRow extends LayoutGridRow {

    private static final long serialVersionUID = 1L;

    private String mergeByField;
    private LocaleValue<String> mergeByFieldText;
    private List<String> mergeSummaryField;
    private LocaleValue<String> mergeSummaryFieldText;

    public String getMergeByField() {
        return mergeByField;
    }

    public void setMergeByField(String mergeByField) {
        this.mergeByField = mergeByField;
    }

    public void setMergeByFieldText(LocaleValue<String> mergeByFieldText) {
        this.mergeByFieldText = mergeByFieldText;
    }

    public List<String> getMergeSummaryField() {
        return mergeSummaryField;
    }

    public void setMergeSummaryField(List<String> mergeSummaryField) {
        this.mergeSummaryField = mergeSummaryField;
    }

    public void setMergeSummaryFieldText(LocaleValue<String> mergeSummaryFieldText) {
        this.mergeSummaryFieldText = mergeSummaryFieldText;
    }
}
