package kd.bos.print.service.dataprovider.convert;

import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.LongField;
import kd.bos.print.service.dataprovider.PropertyObject;

/**
 * 长整数字段处理
 */
public class LongPropConvert extends BaseConvert {

    @Override
    public Field convertToField(PropertyObject propObject) {
        return new LongField(((Number)propObject.getValue()).longValue());
    }
}
