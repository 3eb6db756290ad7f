/*
 * Stand-in (host platform): the ORM type of a bean class mapped with DataEntityTypeAttribute and
 * SimplePropertyAttribute (on getters, inherited ones included); values are read and written through
 * the bean's getters and setters.
 */
package kd.bos.host.orm;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.DataEntityTypeAttribute;
import kd.bos.dataentity.metadata.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/**
 * Builds one cached ORM type per bean class from its annotated public getters that take no
 * arguments, naming each property by the getter minus its get or is prefix with the first letter
 * lowered (getFormId gives formId, whose alias is fformid unless the annotation names one). Writes
 * go through the matching setter; a property without a setter, or a null for a primitive setter,
 * is skipped silently.
 */
public class BeanType extends DynamicObjectType {
    private static final Map<Class<?>, BeanType> TYPES = new ConcurrentHashMap<>();
    private final Class<?> beanClass;

    private BeanType(Class<?> beanClass) {
        this.beanClass = beanClass;
        DataEntityTypeAttribute t = beanClass.getAnnotation(DataEntityTypeAttribute.class);
        setName(t == null ? beanClass.getSimpleName() : t.name());
        setAlias(t == null ? null : t.tableName());
        for (Method getter : beanClass.getMethods()) {
            SimplePropertyAttribute a = getter.getAnnotation(SimplePropertyAttribute.class);
            if (a != null && getter.getParameterCount() == 0) {
                String name = getter.getName().replaceFirst("^(get|is)", "");
                name = Character.toLowerCase(name.charAt(0)) + name.substring(1);
                Method setter = null;
                for (Method m : beanClass.getMethods()) {
                    if (m.getName().equals("set" + getter.getName().replaceFirst("^(get|is)", "")) && m.getParameterCount() == 1) {
                        setter = m;
                    }
                }
                registerProperty(new BeanProperty(name, a, getter, setter));
            }
        }
        Orm.init();
    }

    public static BeanType of(Class<?> beanClass) {
        return TYPES.computeIfAbsent(beanClass, BeanType::new);
    }

    @Override
    public Object createInstance() {
        try {
            return beanClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A bean property read and written through its getter and setter. */
    static class BeanProperty extends DynamicSimpleProperty {
        private final Method getter;
        private final Method setter;

        BeanProperty(String name, SimplePropertyAttribute a, Method getter, Method setter) {
            super(name, getter.getReturnType(), null);
            this.getter = getter;
            this.setter = setter;
            setAlias(a.alias().isEmpty() ? "f" + name.toLowerCase() : a.alias());
            setPrimaryKey(a.isPrimaryKey());
            setLocalizable(a.isLocalizable());
        }

        @Override
        public Object getValue(Object bean) {
            try {
                return getter.invoke(bean);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void setValue(Object bean, Object value) {
            if (setter == null) {
                return;
            }
            Class<?> type = setter.getParameterTypes()[0];
            Object v = isLocalizable() || LocaleString.class.isAssignableFrom(type)
                    || type.isInterface() && type.getName().endsWith("ILocaleString")
                    ? DynamicSimpleProperty.convert(value, LocaleString.class, true) : convert(value, type, false);
            if (v == null && type.isPrimitive()) {
                return;
            }
            try {
                setter.invoke(bean, v);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
