/* Stand-in (host platform): a property holding rows (entries, multi-select basedata) of an item type. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicCollectionProperty extends DynamicProperty implements ICollectionProperty {
    private DynamicObjectType itemType;

    @Override
    public IDataEntityType getItemType() {
        return itemType;
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    @Override
    public Class<?> getPropertyType() {
        return DynamicObjectCollection.class;
    }

    @Override
    public Object getValue(Object dataEntity) {
        DynamicObject obj = (DynamicObject) dataEntity;
        Object v = obj.getRaw(getName());
        if (v == null) {
            v = new DynamicObjectCollection(itemType, obj);
            obj.putRaw(getName(), v);
        }
        return v;
    }

    @Override
    public void setValue(Object dataEntity, Object value) {
        DynamicObject obj = (DynamicObject) dataEntity;
        DynamicObjectCollection rows = (DynamicObjectCollection) getValue(obj);
        if (value != rows) {
            rows.clear();
            if (value instanceof Iterable) {
                for (Object o : (Iterable<?>) value) {
                    rows.add((DynamicObject) o);
                }
            }
        }
    }
}
