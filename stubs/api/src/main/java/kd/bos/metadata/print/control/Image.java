/* Stand-in (host platform): an image of an old print template: a fixed image (its URL) or a bound one. */
package kd.bos.metadata.print.control;

public class Image extends BaseControl<Object> {
    private String imageKey;
    private String displayMode;

    public String getImageKey() {
        return imageKey;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    public String getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(String displayMode) {
        this.displayMode = displayMode;
    }
}
