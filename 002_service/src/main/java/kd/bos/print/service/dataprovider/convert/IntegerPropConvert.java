package kd.bos.print.service.dataprovider.convert;

import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.IntegerField;
import kd.bos.print.service.dataprovider.PropertyObject;

/**
 * 整数字段处理
 */
public class IntegerPropConvert extends BaseConvert {

    @Override
    public Field convertToField(PropertyObject propObject) {
        return new IntegerField(((Number)propObject.getValue()).intValue());
    }
}
