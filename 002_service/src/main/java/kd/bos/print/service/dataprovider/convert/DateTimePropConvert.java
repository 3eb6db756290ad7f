/*
 * Converts date and time property values into print date fields carrying a display string. The
 * string is built from the current user's date and time formats, in the system time zone.
 * formatDate picks the pattern by property type. DateProp gets a date-only pattern; creation and
 * modification dates get a date and time pattern; other date-time properties get the time part
 * only when their region type is 2.
 */
package kd.bos.print.service.dataprovider.convert;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.data.field.DateField;
import kd.bos.print.core.data.field.DateTimeField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.service.IUserService;
import kd.bos.print.service.dataprovider.PropertyObject;
import kd.bos.service.InteTimeZone;
import kd.bos.service.KDDateUtils;

/**
 * 日期和时间的处理
 * 
 */
public class DateTimePropConvert extends BaseConvert {

    @Override
    public Field convertToField(PropertyObject propObject) {
        Object value = propObject.getValue();
        String format = formatDate(propObject);
        Field field;
        // Timestamp is tested before Date because Timestamp extends Date. The other order would
        // turn every date-time value into a DateField.
        if (value instanceof Timestamp) {
            field = new DateTimeField((Timestamp)value);
            field.setDisplayVal(format);
        } else if (value instanceof Date) {
            field = new DateField((Date)value);
            field.setDisplayVal(format);
        } else {
            // Reached when the value is not a Date; a null value gives a TextField holding "".
            field = new TextField(format);
        }
        // The property's own format is set on the field in all three branches.
        field.setFormat(propObject.getFormat());
        return field;
    }

    /**
     * 格式化日期
     * @param propObject
     */
    private String formatDate(PropertyObject propObject) {
        // Key into the user's time-format map that yields the time pattern.
        String timeFormatKey = "timeFormat";
        String result = "";
        Object oldDate = propObject.getValue();
        IDataEntityProperty prop = propObject.getProperty();
        if (oldDate != null) {
            IUserService userService = ExecuteContext.get().getServiceProxy().getUserService();
            String dateFormat = userService.getDateFormat();
            Map<String, String> timeFormat = userService.getTimeFormat();
            // The base pattern holds the date only, set to the system time zone.
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            sdf.setTimeZone(KDDateUtils.getSysTimeZone());
            // 根据类型不同获取数据格式
            if (prop instanceof DateProp) {
                result = sdf.format((Date)oldDate);
            } else if (prop instanceof CreateDateProp || prop instanceof ModifyDateProp) {
                // 创建/修改时间按用户日期时间格式和系统时区格式化
                sdf = new SimpleDateFormat(dateFormat + ' ' + timeFormat.get(timeFormatKey));
                sdf.setTimeZone(KDDateUtils.getSysTimeZone());
                InteTimeZone sysTz = InteTimeZone.getSysTimeZone();
                result = sysTz.format((Date)oldDate, sdf);
            } else {

                // Any other property type is cast to DateTimeProp here.
                DateTimeProp dProp = (DateTimeProp)prop;
                // 带时间部分的格式
                if (dProp.getRegionType() == 2) {
                    sdf = new SimpleDateFormat(dateFormat + ' ' + timeFormat.get(timeFormatKey));
                    sdf.setTimeZone(KDDateUtils.getSysTimeZone());
                }
                result = sdf.format((Date)oldDate);
            }
        }
        return result;
    }
}
