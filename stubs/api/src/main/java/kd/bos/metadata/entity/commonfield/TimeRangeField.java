/* Stand-in (host platform): a time range field of an entity's design metadata: two fields (start, end), each with its key and column. */
package kd.bos.metadata.entity.commonfield;

public class TimeRangeField extends Field<Object> {
    private String startDateFieldKey;
    private String startDateFieldName;
    private String endDateFieldKey;
    private String endDateFieldName;

    public String getStartDateFieldKey() {
        return startDateFieldKey;
    }

    public String getStartDateFieldName() {
        return startDateFieldName;
    }

    public String getEndDateFieldKey() {
        return endDateFieldKey;
    }

    public String getEndDateFieldName() {
        return endDateFieldName;
    }
}
