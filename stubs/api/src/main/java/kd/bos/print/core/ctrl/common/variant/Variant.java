/* Stand-in (print engine): a value of any kind (number, text, date) as the engine's formatters take it. */
package kd.bos.print.core.ctrl.common.variant;

public class Variant {

    private final Object value;

    public Variant(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value.toString();
    }
}
