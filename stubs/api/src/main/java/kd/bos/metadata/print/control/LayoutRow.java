/* Stand-in (host platform): a row of a layout grid; its children are cells. */
package kd.bos.metadata.print.control;

public class LayoutRow extends BaseContainer<Object> {
    private boolean autoAdjustHeight;

    public boolean isAutoAdjustHeight() {
        return autoAdjustHeight;
    }

    public void setAutoAdjustHeight(boolean autoAdjustHeight) {
        this.autoAdjustHeight = autoAdjustHeight;
    }
}
