/* Stand-in (host platform): an amount field of an entity's design metadata; its control field is the currency field that sets its precision. */
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;

public class AmountField extends DecimalField {
    private Field<?> controlField;

    public Field<?> getControlField() {
        return controlField;
    }

    public void setControlField(Field<?> controlField) {
        this.controlField = controlField;
    }
}
