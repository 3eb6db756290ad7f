/* Stand-in (print engine): a barcode element - its encoding and whether the text shows under the bars. */
package kd.bos.print.api.metedata.control;

public class Barcode extends BaseDsControl {

    private static final long serialVersionUID = 1L;

    private Boolean showLabel;
    private String encodeMode;

    public void setShowLabel(Boolean showLabel) {
        this.showLabel = showLabel;
    }

    public void setEncodeMode(String encodeMode) {
        this.encodeMode = encodeMode;
    }
}
