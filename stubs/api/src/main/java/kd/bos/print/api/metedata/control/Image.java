/*
 * Stand-in (print engine): an image element - bound to a data field, or ("upload") to a fixed picture
 * whose resource id is its bindField; displayMode says how the picture fills the box.
 */
package kd.bos.print.api.metedata.control;

public class Image extends BaseDsControl {

    private static final long serialVersionUID = 1L;

    private String bindType;
    private String displayMode;

    public String getBindType() {
        return bindType;
    }

    public void setBindType(String bindType) {
        this.bindType = bindType;
    }

    public void setDisplayMode(String displayMode) {
        this.displayMode = displayMode;
    }
}
