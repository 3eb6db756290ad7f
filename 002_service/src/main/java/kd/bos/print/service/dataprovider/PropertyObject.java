package kd.bos.print.service.dataprovider;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * 待转换的字段：属性、值及显示格式
 */
public class PropertyObject {
    private final DynamicProperty property;
    private final Object value;
    private final String format;

    public PropertyObject(DynamicProperty property, Object value, String format) {
        this.property = property;
        this.value = value;
        this.format = format;
    }

    public DynamicProperty getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public String getFormat() {
        return format;
    }
}
