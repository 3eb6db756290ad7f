/* Stand-in (host platform): a time zone of the platform (the system's: KDDateUtils), formatting dates in it. */
package kd.bos.service;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class InteTimeZone {

    private final TimeZone timeZone;

    public InteTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public static InteTimeZone getSysTimeZone() {
        return new InteTimeZone(KDDateUtils.getSysTimeZone());
    }

    /** The date in the format's pattern, in this time zone. */
    public String format(Date date, SimpleDateFormat format) {
        SimpleDateFormat f = (SimpleDateFormat) format.clone();
        f.setTimeZone(timeZone);
        return f.format(date);
    }
}
