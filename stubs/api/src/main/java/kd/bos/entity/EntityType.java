/* Stand-in (host platform): the runtime type of an entity or entry: its fields, with those of its entries. */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;

public class EntityType extends DynamicObjectType {
    private String appId;

    public EntityType() {
    }

    public EntityType(String name) {
        super(name);
    }

    /** Every field of this type and of its entries, by name. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> all = new LinkedHashMap<>();
        collect(this, all);
        return all;
    }

    private static void collect(DynamicObjectType type, Map<String, IDataEntityProperty> all) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                collect(((DynamicCollectionProperty) p).getDynamicCollectionItemPropertyType(), all);
            } else {
                all.put(p.getName(), p);
            }
        }
    }

    /** A field of this type or of its entries, by name (null when there is none). */
    public IDataEntityProperty findProperty(String name) {
        return getAllFields().get(name);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
