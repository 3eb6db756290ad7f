/* Stand-in (host platform): a text box of an old print template, optionally split into character boxes. */
package kd.bos.metadata.print.control;

public class Text extends BaseControl<Object> {
    private boolean divideModel;
    private int divideCharNums;
    private boolean showDivideLine;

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
