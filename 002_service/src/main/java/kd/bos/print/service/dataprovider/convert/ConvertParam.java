package kd.bos.print.service.dataprovider.convert;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.print.service.dataprovider.PropertyObject;

/**
 * 字段转换上下文：待转换字段、单据头数据、字段所在数据行及字段标识
 */
public class ConvertParam {
    private final PropertyObject propObject;
    private final DynamicObject headerObj;
    private final DynamicObject curObj;
    private final String fieldKey;

    public ConvertParam(PropertyObject propObject, DynamicObject headerObj, DynamicObject curObj, String fieldKey) {
        this.propObject = propObject;
        this.headerObj = headerObj;
        this.curObj = curObj;
        this.fieldKey = fieldKey;
    }

    public PropertyObject getPropObject() {
        return propObject;
    }

    public DynamicObject getHeaderObj() {
        return headerObj;
    }

    public DynamicObject getCurObj() {
        return curObj;
    }

    public String getFieldKey() {
        return fieldKey;
    }
}
