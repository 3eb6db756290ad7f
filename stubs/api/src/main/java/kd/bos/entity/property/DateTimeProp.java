/* Stand-in (host platform): a date and time field; region type 2 formats with the time part; relateDateTimeRange is the range it belongs to (none here). */
package kd.bos.entity.property;

public class DateTimeProp extends FieldProp {
    private int regionType = 2;

    public int getRegionType() {
        return regionType;
    }

    public void setRegionType(int regionType) {
        this.regionType = regionType;
    }

    public Object getRelateDateTimeRange() {
        return null;
    }
}
