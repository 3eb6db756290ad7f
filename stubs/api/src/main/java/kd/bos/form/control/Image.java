/* Stand-in (host platform): an image control; its URL is recorded when set. */
package kd.bos.form.control;

import kd.bos.mservice.svc.picture.IImage;

public class Image extends Control implements IImage {
    private String url;

    public String getUrl() {
        return url;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
        record("image", url);
    }
}
