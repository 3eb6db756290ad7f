/*
 * Chooses the converter for a property by its runtime class and runs it. A static map ties
 * property classes to shared converter instances. Lookup tries the exact class first, then each
 * superclass in turn, and falls back to the plain BaseConvert. A null value skips the converters.
 * In the ConvertParam path a null value still goes through masking, so a masked placeholder can be
 * printed.
 */
package kd.bos.print.service.dataprovider.convert;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.service.dataprovider.PropertyObject;

/**
 * 属性类型转换代理
 *
 */
public class PropConvertProxy {

    /**
     * Filled once in the static initializer and only read afterwards. The converter instances are
     * shared by every call, so they must not keep per-call state.
     */
    private static Map<Class, BaseConvert> convertMap = new HashMap<>();

    /**
     * Used when no registered converter matches and for masking null values.
     */
    private static BaseConvert defaultConvert = new BaseConvert();

    static {
        convertMap.put(AttachmentProp.class, new AttachmentPropConvert());
        convertMap.put(BooleanProp.class, new BooleanPropConvert());
        convertMap.put(ComboProp.class, new ComboPropConvert());
        convertMap.put(MulComboProp.class, new MulComboPropConvert());
        convertMap.put(DateTimeProp.class, new DateTimePropConvert());
        convertMap.put(TimeProp.class, new TimePropConvert());
        convertMap.put(DecimalProp.class, new DecimalPropConvert());
        convertMap.put(AdminDivisionProp.class, new AdminDivisionPropConvert());
        convertMap.put(FlexProp.class, new FlexPropConvert());
        convertMap.put(IntegerProp.class, new IntegerPropConvert());
        // One converter instance serves both LongProp and BigIntProp.
        LongPropConvert longPropConvert = new LongPropConvert();
        convertMap.put(LongProp.class, longPropConvert);
        convertMap.put(BigIntProp.class, longPropConvert);
        convertMap.put(MulBasedataProp.class, new MulBasedataPropConvert());
        convertMap.put(MuliLangTextProp.class, new MuliLangTextPropConvert());
        convertMap.put(PictureProp.class, new PicturePropConvert());
        convertMap.put(ItemClassProp.class, new ItemClassPropConvert());
    }

    /**
     * 获取一个该字段对应的类型转换类转换
     * @param propObject 属性对象，比如通过propObject.getProperty就是对象值所属类型的引用，具体分类参考bos entity下的property类型
     * @return
     */
    public static Field convertToField(PropertyObject propObject) {
        DynamicProperty property = propObject.getProperty();
        Object value = propObject.getValue();
        // A null value gives NullField at once and no converter is consulted; no masking is
        // applied on this path.
        if (value == null) {
            return NullField.get();
        }

        // An unregistered subclass of a registered property class uses its nearest registered
        // ancestor's converter.
        BaseConvert convert = getConvert(property.getClass());
        if (convert == null) {
            convert = defaultConvert;
        }
        return convert.convertToField(propObject);
    }

    /**
     * 获取一个该字段对应的类型转换类转换
     * @param context 提供可变字段headerObj
     * @return
     */
    public static Field convertToField(ConvertParam context) {
        PropertyObject propObject = context.getPropObject();
        Object value = propObject.getValue();

        // A null value is still checked for masking. If the masking marks the field as
        // desensitized, that field is printed in place of a blank.
        if (value == null) {
            Field field = defaultConvert.deDesensitive(context, NullField.get());
            if (field.isDesensitive()) {
                return field;
            }
            // Otherwise a plain NullField is returned.
            return NullField.get();
        }

        DynamicProperty property = propObject.getProperty();
        BaseConvert convert = getConvert(property.getClass());
        if (convert == null) {
            convert = defaultConvert;
        }
        return convert.convertToField(context);
    }

    /**
     * 寻找提供转换类的Class，
     * 如果没找到，往上寻找父类
     * @param clazz 对象值所属类型的class引用
     * @return 返回指定对象的转换处理类
     */
    private static BaseConvert getConvert(Class clazz) {
        // Recursion ends when the class chain runs out.
        if (clazz == null) {
            return null;
        }

        // Classes outside DynamicProperty return null, which also stops the climb once it passes
        // DynamicProperty.
        if (!DynamicProperty.class.isAssignableFrom(clazz)) {
            return null;
        }
        BaseConvert convert = convertMap.get(clazz);
        if (convert == null) {
            // The parent class is tried only after the exact class misses, so the most specific
            // registration wins.
            Class superclass = clazz.getSuperclass(); // 未找到时按父类查找
            if (superclass != null) {
                convert = getConvert(superclass);
            }
        }
        return convert;
    }

}
