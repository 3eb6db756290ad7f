package kd.bos.print.service.dataprovider.convert;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.service.dataprovider.PropertyObject;

/**
 * 弹性域字段处理：有值的维度，显示为 名称:值，以分号相连
 */
public class FlexPropConvert extends BaseConvert {

    @Override
    public Field convertToField(PropertyObject propObject) {
        Object value = propObject.getValue();
        if (!(value instanceof DynamicObject)) {
            return NullField.get();
        }
        DynamicObject flex = (DynamicObject)value;
        List<String> items = new ArrayList<>();
        for (IDataEntityProperty prop : flex.getDynamicObjectType().getProperties()) {
            Object v = flex.get(prop);
            if (prop == flex.getDynamicObjectType().getPrimaryKey() || v == null || v.toString().isEmpty()) {
                continue;
            }
            String text = v instanceof DynamicObject ? MulBasedataPropConvert.getDisplayName((DynamicObject)v) : v.toString();
            items.add(((DynamicProperty)prop).getDisplayName() + ":" + text);
        }
        return new TextField(String.join(";", items));
    }
}
