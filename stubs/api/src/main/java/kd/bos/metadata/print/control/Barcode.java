/* Stand-in (host platform): a bar code of an old print template: encoding, resolution, text shown or not. */
package kd.bos.metadata.print.control;

public class Barcode extends BaseControl<Object> {
    private boolean displayText;
    private String encodeMode;
    private int dpi;

    public boolean isDisplayText() {
        return displayText;
    }

    public void setDisplayText(boolean displayText) {
        this.displayText = displayText;
    }

    public String getEncodeMode() {
        return encodeMode;
    }

    public void setEncodeMode(String encodeMode) {
        this.encodeMode = encodeMode;
    }

    public int getDpi() {
        return dpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }
}
