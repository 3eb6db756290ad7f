/* Stand-in (print engine): a yes/no value of the print data. */
package kd.bos.print.core.data.field;

public class BooleanField extends Field {

    public BooleanField(Boolean value) {
        super(value);
    }
}
