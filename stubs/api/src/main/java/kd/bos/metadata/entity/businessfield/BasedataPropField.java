/* Stand-in (host platform): a field showing a property of the base data that another field (the control field) refers to. */
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.Field;

public class BasedataPropField extends Field<Object> {
    private Field<?> controlField;
    private String refDisplayProp;

    public Field<?> getControlField() {
        return controlField;
    }

    public String getRefDisplayProp() {
        return refDisplayProp;
    }
}
