package kd.bos.print.service.dataprovider.convert;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.service.dataprovider.PropertyObject;

/**
 * 多类别基础资料字段处理：所选资料的名称
 */
public class ItemClassPropConvert extends BaseConvert {

    @Override
    public Field convertToField(PropertyObject propObject) {
        Object value = propObject.getValue();
        if (!(value instanceof DynamicObject)) {
            return NullField.get();
        }
        return new TextField(MulBasedataPropConvert.getDisplayName((DynamicObject)value));
    }
}
