package kd.bos.print.service.dataprovider.convert;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.property.ComboProp;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.service.dataprovider.PropertyObject;

/**
 * 多选下拉列表字段处理：值以逗号分隔，转为枚举名称以逗号相连
 */
public class MulComboPropConvert extends ComboPropConvert {

    @Override
    public Field convertToField(PropertyObject propObject) {
        ComboProp prop = (ComboProp)propObject.getProperty();
        List<String> names = new ArrayList<>();
        for (String value : String.valueOf(propObject.getValue()).split(",")) {
            if (!value.isEmpty()) {
                names.add(getItemName(prop, value));
            }
        }
        return new TextField(String.join(",", names));
    }
}
