/* Stand-in (print engine): a text value of the print data. */
package kd.bos.print.core.data.field;

public class TextField extends Field {

    public TextField(String value) {
        super(value);
    }
}
