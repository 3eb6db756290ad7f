/* Stand-in (print engine): a QR code element - its error correction level ("L", "M", "Q", "H"). */
package kd.bos.print.api.metedata.control;

public class QRCode extends BaseDsControl {

    private static final long serialVersionUID = 1L;

    private String errorCollect;

    public void setErrorCollect(String errorCollect) {
        this.errorCollect = errorCollect;
    }
}
