/* Stand-in (host platform): a cell of a data grid row: text, field or statistic ("sum" over "group", "cumulation" or "area"). */
package kd.bos.metadata.print.control;

public class DataCell extends LayoutCell {
    private String preScript = "";
    private String cellType;
    private String statType = "";
    private String statRange;
    private boolean sumAfterFormat;

    public String getPreScript() {
        return preScript;
    }

    public void setPreScript(String preScript) {
        this.preScript = preScript == null ? "" : preScript;
    }

    /** "text", "field" or "stat". */
    public String getCellType() {
        return cellType;
    }

    public void setCellType(String cellType) {
        this.cellType = cellType;
    }

    public String getStatType() {
        return statType;
    }

    public void setStatType(String statType) {
        this.statType = statType == null ? "" : statType;
    }

    public String getStatRange() {
        return statRange;
    }

    public void setStatRange(String statRange) {
        this.statRange = statRange;
    }

    public boolean isSumAfterFormat() {
        return sumAfterFormat;
    }

    public void setSumAfterFormat(boolean sumAfterFormat) {
        this.sumAfterFormat = sumAfterFormat;
    }
}
