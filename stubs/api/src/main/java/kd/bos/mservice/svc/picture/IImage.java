/* Stand-in (host platform): a picture control of a form, showing the image of a URL. */
package kd.bos.mservice.svc.picture;

public interface IImage {

    void setUrl(String url);
}
