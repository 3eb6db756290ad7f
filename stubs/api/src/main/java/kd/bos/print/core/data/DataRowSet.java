/*
 * Stand-in (print engine): one row of print data, field key -> value, in the order the fields were
 * put. A key with no value reads as NullField.
 */
package kd.bos.print.core.data;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;

public class DataRowSet {

    private final Map<String, Field> fields = new LinkedHashMap<>();

    /** Sets the value of a field, replacing an earlier one. */
    public void put(String key, Field field) {
        fields.put(key, field == null ? NullField.get() : field);
    }

    /** Adds a field to the row (same as put). */
    public void add(String key, Field field) {
        put(key, field);
    }

    public Field getField(String key) {
        Field field = fields.get(key);
        return field == null ? NullField.get() : field;
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
