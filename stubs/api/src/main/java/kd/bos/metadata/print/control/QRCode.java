/* Stand-in (host platform): a two-dimensional code of an old print template: its mode ("qrcode", "pdf_417") and error correction. */
package kd.bos.metadata.print.control;

public class QRCode extends BaseControl<Object> {
    private String qrMode;
    private String errorCorrection;

    public String getQRMode() {
        return qrMode;
    }

    public void setQRMode(String qrMode) {
        this.qrMode = qrMode;
    }

    public String getErrorCorrection() {
        return errorCorrection;
    }

    public void setErrorCorrection(String errorCorrection) {
        this.errorCorrection = errorCorrection;
    }
}
