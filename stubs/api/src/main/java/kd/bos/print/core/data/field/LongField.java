/* Stand-in (print engine): a long integer value of the print data. */
package kd.bos.print.core.data.field;

public class LongField extends Field {

    public LongField(Long value) {
        super(value);
    }
}
