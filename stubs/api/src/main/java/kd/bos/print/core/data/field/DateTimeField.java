/* Stand-in (print engine): a date-with-time value of the print data. */
package kd.bos.print.core.data.field;

import java.util.Date;

public class DateTimeField extends DateField {

    public DateTimeField(Date value) {
        super(value);
    }
}
