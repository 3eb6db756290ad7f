package kd.bos.print.service.dataprovider.convert;

import java.math.BigDecimal;

import kd.bos.entity.property.DecimalProp;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.service.dataprovider.PropertyObject;

/**
 * 小数、金额、单价字段处理：零值按字段设置显示或为空，显示值去掉尾部的零
 */
public class DecimalPropConvert extends BaseConvert {

    @Override
    public Field convertToField(PropertyObject propObject) {
        BigDecimal value = new BigDecimal(propObject.getValue().toString());
        if (value.signum() == 0 && !((DecimalProp)propObject.getProperty()).isZeroShow()) {
            return NullField.get();
        }
        Field field = new DecimalField(value);
        field.setDisplayVal(value.stripTrailingZeros().toPlainString());
        field.setFormat(propObject.getFormat());
        return field;
    }
}
