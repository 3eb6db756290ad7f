/* Stand-in (host platform): a menu of an app: the form it opens (by number). */
package kd.bos.entity.devportal;

public class AppMenuElement {
    private final String formNumber;

    public AppMenuElement(String formNumber) {
        this.formNumber = formNumber;
    }

    public String getFormNumber() {
        return formNumber;
    }
}
