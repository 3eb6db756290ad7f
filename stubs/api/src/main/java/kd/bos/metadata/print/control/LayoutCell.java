/* Stand-in (host platform): a cell of a layout grid row: a text of its own, or controls inside (its children); its row and column by id. */
package kd.bos.metadata.print.control;

public class LayoutCell extends BaseContainer<Object> {
    private String row;
    private String col;
    private boolean divideModel;
    private int divideCharNums;
    private boolean showDivideLine;

    public String getRow() {
        return row;
    }

    public void setRow(String row) {
        this.row = row;
    }

    public String getCol() {
        return col;
    }

    public void setCol(String col) {
        this.col = col;
    }

    public boolean isDivideModel() {
        return divideModel;
    }

    public void setDivideModel(boolean divideModel) {
        this.divideModel = divideModel;
    }

    public int getDivideCharNums() {
        return divideCharNums;
    }

    public void setDivideCharNums(int divideCharNums) {
        this.divideCharNums = divideCharNums;
    }

    public boolean isShowDivideLine() {
        return showDivideLine;
    }

    public void setShowDivideLine(boolean showDivideLine) {
        this.showDivideLine = showDivideLine;
    }
}
