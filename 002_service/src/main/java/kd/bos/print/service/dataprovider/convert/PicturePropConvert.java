package kd.bos.print.service.dataprovider.convert;

import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.ImageField;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.service.dataprovider.PropertyObject;

/**
 * 图片字段处理：值为图片地址
 */
public class PicturePropConvert extends BaseConvert {

    @Override
    public Field convertToField(PropertyObject propObject) {
        String url = String.valueOf(propObject.getValue());
        return url.isEmpty() ? NullField.get() : new ImageField(url);
    }
}
