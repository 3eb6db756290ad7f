package kd.bos.print.service.dataprovider.convert;

import kd.bos.print.core.data.field.BooleanField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.service.dataprovider.PropertyObject;

/**
 * 复选框字段处理
 */
public class BooleanPropConvert extends BaseConvert {

    @Override
    public Field convertToField(PropertyObject propObject) {
        Object value = propObject.getValue();
        return new BooleanField(value instanceof Boolean ? (Boolean)value : Boolean.valueOf(String.valueOf(value)));
    }
}
