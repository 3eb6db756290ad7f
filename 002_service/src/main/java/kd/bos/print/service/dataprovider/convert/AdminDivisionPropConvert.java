package kd.bos.print.service.dataprovider.convert;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.service.dataprovider.PropertyObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 行政区划字段处理：值为行政区划的id，显示其全称
 */
public class AdminDivisionPropConvert extends BaseConvert {

    @Override
    public Field convertToField(PropertyObject propObject) {
        String value = String.valueOf(propObject.getValue());
        if (!value.matches("\\d+")) {
            return NullField.get();
        }
        DynamicObject division =
            BusinessDataServiceHelper.loadSingleFromCache(Long.valueOf(value), "bd_admindivision", "name,fullname");
        if (division == null) {
            return NullField.get();
        }
        String fullName = division.getString("fullname");
        return new TextField(fullName == null || fullName.isEmpty() ? division.getString("name") : fullName);
    }
}
