/*
 * Stand-in (print engine): one value of the data the engine prints - the raw value, the text to
 * display for it (when the provider formatted it), its format pattern, and whether it was masked for
 * privacy (desensitized).
 */
package kd.bos.print.core.data.field;

public abstract class Field {

    private final Object value;
    private String displayVal;
    private String format;
    private boolean desensitive;

    protected Field(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public String getDisplayVal() {
        return displayVal;
    }

    public void setDisplayVal(String displayVal) {
        this.displayVal = displayVal;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public boolean isDesensitive() {
        return desensitive;
    }

    public void setDesensitive(boolean desensitive) {
        this.desensitive = desensitive;
    }

    @Override
    public String toString() {
        return displayVal != null ? displayVal : (value == null ? "" : value.toString());
    }
}
