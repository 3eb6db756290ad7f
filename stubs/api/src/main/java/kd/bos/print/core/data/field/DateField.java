/* Stand-in (print engine): a date value of the print data. */
package kd.bos.print.core.data.field;

import java.util.Date;

public class DateField extends Field {

    public DateField(Date value) {
        super(value);
    }
}
