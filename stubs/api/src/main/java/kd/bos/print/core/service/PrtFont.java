/*
 * Stand-in (print engine): a font for printing - its name, code, file suffix (".ttf", ".ttc") and the
 * resource id of its file; the local file name is code + suffix.
 */
package kd.bos.print.core.service;

public class PrtFont {

    private String fontName;
    private String fontCode;
    private String fileSuffix;
    private long rcId;

    public PrtFont() {
    }

    public PrtFont(String fontName, String fontCode, String fileSuffix) {
        this.fontName = fontName;
        this.fontCode = fontCode;
        this.fileSuffix = fileSuffix;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getFontCode() {
        return fontCode;
    }

    public void setFontCode(String fontCode) {
        this.fontCode = fontCode;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }

    public void setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public long getRcId() {
        return rcId;
    }

    public void setRcId(long rcId) {
        this.rcId = rcId;
    }

    public String getFontFileName() {
        return fontCode + (fileSuffix == null ? "" : fileSuffix);
    }
}
