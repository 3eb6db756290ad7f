/* Stand-in (host platform): a date field. */
package kd.bos.entity.property;

public class DateProp extends DateTimeProp {
}
