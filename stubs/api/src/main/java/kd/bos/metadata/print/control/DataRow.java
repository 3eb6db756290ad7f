/* Stand-in (host platform): a row of a data grid: its type ("title", "detail", "group...", ...), repetition and height rules; its children are cells. */
package kd.bos.metadata.print.control;

public class DataRow extends BaseContainer<Object> {
    private String rowType = "";
    private String printType;
    private int repeatTimes;
    private boolean notBlankRow;
    private boolean autoAdjustHeight;
    private boolean displayEveryPage;

    public String getRowType() {
        return rowType;
    }

    public void setRowType(String rowType) {
        this.rowType = rowType == null ? "" : rowType;
    }

    /** "template" for a fixed number of rows per page (repeatTimes). */
    public String getPrintType() {
        return printType;
    }

    public void setPrintType(String printType) {
        this.printType = printType;
    }

    public int getRepeatTimes() {
        return repeatTimes;
    }

    public void setRepeatTimes(int repeatTimes) {
        this.repeatTimes = repeatTimes;
    }

    public boolean isNotBlankRow() {
        return notBlankRow;
    }

    public void setNotBlankRow(boolean notBlankRow) {
        this.notBlankRow = notBlankRow;
    }

    public boolean isAutoAdjustHeight() {
        return autoAdjustHeight;
    }

    public void setAutoAdjustHeight(boolean autoAdjustHeight) {
        this.autoAdjustHeight = autoAdjustHeight;
    }

    public boolean isDisplayEveryPage() {
        return displayEveryPage;
    }

    public void setDisplayEveryPage(boolean displayEveryPage) {
        this.displayEveryPage = displayEveryPage;
    }
}
