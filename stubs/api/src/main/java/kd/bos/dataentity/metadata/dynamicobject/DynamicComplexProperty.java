/*
 * Stand-in (host platform): a property referring to one entity of another type. The object keeps the
 * referred id under "<name>_id"; the referred entity is read from the store when first asked for.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.function.BiFunction;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicComplexProperty extends DynamicProperty implements IComplexProperty {

    /** How a referred entity is read by its id; the stand-in's ORM sets it. */
    public static BiFunction<IDataEntityType, Object, DynamicObject> resolver = (t, id) -> null;

    private IDataEntityType complexType;

    @Override
    public IDataEntityType getComplexType() {
        return complexType;
    }

    public void setComplexType(IDataEntityType complexType) {
        this.complexType = complexType;
    }

    public DynamicObjectType getDynamicComplexPropertyType() {
        return (DynamicObjectType) complexType;
    }

    @Override
    public Class<?> getPropertyType() {
        return DynamicObject.class;
    }

    @Override
    public Object getValue(Object dataEntity) {
        DynamicObject obj = (DynamicObject) dataEntity;
        Object v = obj.getRaw(getName());
        if (v == null) {
            Object id = obj.getRaw(getName() + "_id");
            if (isId(id) && getComplexType() != null) {
                v = resolver.apply(getComplexType(), id);
                obj.putRaw(getName(), v);
            }
        }
        return v;
    }

    @Override
    public void setValue(Object dataEntity, Object value) {
        DynamicObject obj = (DynamicObject) dataEntity;
        if (value instanceof DynamicObject) {
            obj.putRaw(getName(), value);
            obj.putRaw(getName() + "_id", ((DynamicObject) value).getPkValue());
        } else {
            obj.putRaw(getName(), null);
            obj.putRaw(getName() + "_id", value);
        }
    }

    /** The id of the referred entity, without reading it. */
    public Object getRefId(DynamicObject obj) {
        Object v = obj.getRaw(getName());
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        return obj.getRaw(getName() + "_id");
    }

    public static boolean isId(Object id) {
        return id != null && !"".equals(id) && !"0".equals(id.toString());
    }
}
