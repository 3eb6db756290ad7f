/* Stand-in (host platform): an item of an anchor control: its caption and the key of the control it scrolls to. */
package kd.bos.entity;

public class AnchorItems {
    private String caption;
    private String target;

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
