package kd.bos.print.service.dataprovider.convert;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.service.dataprovider.PropertyObject;

/**
 * 时间字段处理：值为当天的秒数，按用户时间格式显示
 */
public class TimePropConvert extends BaseConvert {

    @Override
    public Field convertToField(PropertyObject propObject) {
        int seconds = ((Number)propObject.getValue()).intValue();
        String pattern = ExecuteContext.get().getServiceProxy().getUserService().getTimeFormat().get("timeFormat");
        TextField field = new TextField(LocalTime.ofSecondOfDay(seconds).format(DateTimeFormatter.ofPattern(pattern)));
        field.setFormat(propObject.getFormat());
        return field;
    }
}
