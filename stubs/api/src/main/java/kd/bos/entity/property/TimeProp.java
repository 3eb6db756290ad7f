/* Stand-in (host platform): a time of day field (seconds since midnight); relateTimeRange is the time range it belongs to (none here). */
package kd.bos.entity.property;

public class TimeProp extends FieldProp {
    public Object getRelateTimeRange() {
        return null;
    }
}
