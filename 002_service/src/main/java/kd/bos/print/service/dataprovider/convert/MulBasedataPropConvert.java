package kd.bos.print.service.dataprovider.convert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.BasedataEntityType;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.service.dataprovider.PropertyObject;

/**
 * 多选基础资料字段处理：各基础资料的名称以逗号相连
 */
public class MulBasedataPropConvert extends BaseConvert {

    @Override
    public Field convertToField(PropertyObject propObject) {
        List<String> names = new ArrayList<>();
        for (Object row : (Collection<?>)propObject.getValue()) {
            DynamicObject basedata = ((DynamicObject)row).getDynamicObject("fbasedataid");
            if (basedata != null) {
                names.add(getDisplayName(basedata));
            }
        }
        return new TextField(String.join(",", names));
    }

    /**
     * 基础资料的名称（打印语言），无名称时为编码
     */
    static String getDisplayName(DynamicObject basedata) {
        String nameProp = "name";
        String numberProp = "number";
        if (basedata.getDataEntityType() instanceof BasedataEntityType) {
            BasedataEntityType type = (BasedataEntityType)basedata.getDataEntityType();
            nameProp = type.getNameProperty() != null ? type.getNameProperty() : nameProp;
            numberProp = type.getNumberProperty() != null ? type.getNumberProperty() : numberProp;
        }
        Object name = basedata.containsProperty(nameProp) ? basedata.get(nameProp) : null;
        if (name instanceof ILocaleString) {
            String localeName = ((ILocaleString)name).get(ExecuteContext.get().getLang());
            name = localeName != null ? localeName : ((ILocaleString)name).getLocaleValue();
        }
        if (name == null || name.toString().isEmpty()) {
            name = basedata.containsProperty(numberProp) ? basedata.get(numberProp) : null;
        }
        return name == null ? "" : name.toString();
    }
}
