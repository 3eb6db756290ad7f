/* Stand-in (host platform): a property holding one plain value of its type, converted on set. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicSimpleProperty extends DynamicProperty implements ISimpleProperty {
    private Class<?> propertyType = String.class;
    private boolean primaryKey;
    private boolean localizable;
    private Object defaultValue;

    public DynamicSimpleProperty() {
    }

    public DynamicSimpleProperty(String name, Class<?> type, Object defaultValue) {
        setName(name);
        this.propertyType = type;
        this.defaultValue = defaultValue;
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(Class<?> propertyType) {
        this.propertyType = propertyType;
    }

    @Override
    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    @Override
    public boolean isLocalizable() {
        return localizable;
    }

    public void setLocalizable(boolean localizable) {
        this.localizable = localizable;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public Object getValue(Object dataEntity) {
        DynamicObject obj = (DynamicObject) dataEntity;
        if (!obj.hasRaw(getName())) {
            Object def = defaultValue;
            if (localizable) {
                def = new OrmLocaleValue();
            }
            obj.putRaw(getName(), def);
            return def;
        }
        return obj.getRaw(getName());
    }

    @Override
    public Object convert(Object v) {
        return convert(v, propertyType, localizable);
    }

    @SuppressWarnings("unchecked")
    public static Object convert(Object v, Class<?> type, boolean localizable) {
        if (localizable || LocaleString.class.isAssignableFrom(type)) {
            if (v instanceof OrmLocaleValue) {
                return v;
            }
            OrmLocaleValue s = new OrmLocaleValue();
            if (v instanceof Map) {
                ((Map<Object, Object>) v).forEach((k, x) -> s.put(String.valueOf(k), x == null ? null : x.toString()));
            } else if (v != null) {
                s.setLocaleValue(v.toString());
            }
            return s;
        }
        if (v == null || type.isInstance(v) && !(v instanceof java.sql.Timestamp)) {
            return v;
        }
        String text = v.toString().trim();
        if (type == String.class) {
            return v instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v) : v.toString();
        }
        if (type == BigDecimal.class) {
            return text.isEmpty() ? null : new BigDecimal(text);
        }
        if (type == Integer.class || type == int.class) {
            return text.isEmpty() ? null : v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(new BigDecimal(text).intValue());
        }
        if (type == Long.class || type == long.class) {
            return text.isEmpty() ? null : v instanceof Number ? ((Number) v).longValue() : Long.valueOf(new BigDecimal(text).longValue());
        }
        if (type == Boolean.class || type == boolean.class) {
            return "1".equals(text) || "true".equalsIgnoreCase(text);
        }
        if (type == Date.class) {
            if (v instanceof Date) {
                return new Date(((Date) v).getTime());
            }
            if (v instanceof Number) {
                return new Date(((Number) v).longValue());
            }
            for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"}) {
                try {
                    return new SimpleDateFormat(f).parse(text);
                } catch (ParseException e) {
                    // next form
                }
            }
            return null;
        }
        return v;
    }
}
