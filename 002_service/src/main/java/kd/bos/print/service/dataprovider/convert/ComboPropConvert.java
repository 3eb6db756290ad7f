package kd.bos.print.service.dataprovider.convert;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.service.dataprovider.PropertyObject;

/**
 * 下拉列表字段处理：值转为打印语言的枚举名称
 */
public class ComboPropConvert extends BaseConvert {

    @Override
    public Field convertToField(PropertyObject propObject) {
        return new TextField(getItemName((ComboProp)propObject.getProperty(), String.valueOf(propObject.getValue())));
    }

    protected String getItemName(ComboProp prop, String value) {
        for (ValueMapItem item : prop.getComboItems()) {
            if (item.getValue().equals(value)) {
                LocaleString name = item.getName();
                if (name == null) {
                    return "";
                }
                String localeName = name.getItem(ExecuteContext.get().getLang());
                return localeName != null ? localeName : name.getLocaleValue();
            }
        }
        return "";
    }
}
