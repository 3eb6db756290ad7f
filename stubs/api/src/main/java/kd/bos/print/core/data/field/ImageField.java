/* Stand-in (print engine): a picture (its image key or URL) of the print data. */
package kd.bos.print.core.data.field;

public class ImageField extends Field {

    public ImageField(String value) {
        super(value);
    }
}
