package kd.bos.print.service.dataprovider.convert;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.service.dataprovider.PropertyObject;

/**
 * 多语言文本字段处理：取打印语言的文本，无则取默认文本
 */
public class MuliLangTextPropConvert extends BaseConvert {

    @Override
    public Field convertToField(PropertyObject propObject) {
        Object value = propObject.getValue();
        if (value instanceof ILocaleString) {
            ILocaleString localeValue = (ILocaleString)value;
            String text = localeValue.get(ExecuteContext.get().getLang());
            return new TextField(text != null ? text : localeValue.getLocaleValue());
        }
        return new TextField(String.valueOf(value));
    }
}
