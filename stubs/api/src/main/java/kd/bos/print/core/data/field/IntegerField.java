/* Stand-in (print engine): an integer value of the print data. */
package kd.bos.print.core.data.field;

public class IntegerField extends Field {

    public IntegerField(Integer value) {
        super(value);
    }
}
