/* Stand-in (host platform): an amount text of an old print template: capital letters, currency symbol or code, zeros. */
package kd.bos.metadata.print.control;

public class Amount extends Text {
    private String letterType;
    private String symbol = "";
    private boolean ignoreTailZero;
    private boolean ignoreZero;
    private boolean showCySymbol;
    private boolean showCyCode;

    /** "lowercase" for figures, otherwise capital (Chinese) letters. */
    public String getLetterType() {
        return letterType;
    }

    public void setLetterType(String letterType) {
        this.letterType = letterType;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol == null ? "" : symbol;
    }

    public boolean isIgnoreTailZero() {
        return ignoreTailZero;
    }

    public void setIgnoreTailZero(boolean ignoreTailZero) {
        this.ignoreTailZero = ignoreTailZero;
    }

    public boolean isIgnoreZero() {
        return ignoreZero;
    }

    public void setIgnoreZero(boolean ignoreZero) {
        this.ignoreZero = ignoreZero;
    }

    public boolean isShowCySymbol() {
        return showCySymbol;
    }

    public void setShowCySymbol(boolean showCySymbol) {
        this.showCySymbol = showCySymbol;
    }

    public boolean isShowCyCode() {
        return showCyCode;
    }

    public void setShowCyCode(boolean showCyCode) {
        this.showCyCode = showCyCode;
    }
}
