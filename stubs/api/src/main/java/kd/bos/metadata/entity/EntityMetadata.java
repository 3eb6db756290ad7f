/* Stand-in (host platform): the design metadata of an entity: id, number (key), model type and all its items (entities and fields) in one flat list. */
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.entity.commonfield.Field;

public class EntityMetadata {
    private String id;
    private String key;
    private String modelType;
    private final List<EntityItem<?>> items = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    /** Every item: entities and fields. */
    public List<EntityItem<?>> getItems() {
        return items;
    }

    public MainEntity getRootEntity() {
        for (EntityItem<?> item : items) {
            if (item instanceof MainEntity) {
                return (MainEntity) item;
            }
        }
        return null;
    }

    /** The main entity, the entries and the sub-entries. */
    public List<Entity<?, ?>> getEntitys() {
        List<Entity<?, ?>> list = new ArrayList<>();
        for (EntityItem<?> item : items) {
            if (item instanceof Entity) {
                list.add((Entity<?, ?>) item);
            }
        }
        return list;
    }

    public Field<?> getFieldByKey(String key) {
        for (EntityItem<?> item : items) {
            if (item instanceof Field && item.getKey().equals(key)) {
                return (Field<?>) item;
            }
        }
        return null;
    }
}
