/* Stand-in (host platform): the design of an image control (the image's URL); its runtime control is an Image. */
package kd.bos.metadata.form.control;

import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.metadata.form.ControlAp;

public class ImageAp extends ControlAp<Image> {
    private String imageKey;

    public String getImageKey() {
        return imageKey;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    @Override
    public Control buildRuntimeControl() {
        Image image = new Image();
        image.setKey(getKey());
        return image;
    }
}
