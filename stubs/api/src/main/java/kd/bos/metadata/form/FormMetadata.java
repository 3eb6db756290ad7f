/* Stand-in (host platform): the design metadata of a form: id, number (key), name, model type, bound entity, app, developer and every control design in one flat list. */
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class FormMetadata {
    private String id;
    private String key;
    private LocaleString name;
    private String modelType;
    private String entityId;
    private String bizappId;
    private String isv;
    private final List<ControlAp<?>> items = new ArrayList<>();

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

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getBizappId() {
        return bizappId;
    }

    public void setBizappId(String bizappId) {
        this.bizappId = bizappId;
    }

    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    /** Every control design of the form, containers and their children alike. */
    public List<ControlAp<?>> getItems() {
        return items;
    }

    /** Links the controls to their containers: each container's children are the items naming it as parent, in order. */
    public void createIndex() {
        Map<String, ContainerAp<?>> containers = new LinkedHashMap<>();
        for (ControlAp<?> item : items) {
            if (item instanceof ContainerAp) {
                ContainerAp<?> c = (ContainerAp<?>) item;
                c.getItems().clear();
                containers.put(c.getId(), c);
            }
        }
        for (ControlAp<?> item : items) {
            ContainerAp<?> parent = item.getParentId() == null ? null : containers.get(item.getParentId());
            if (parent != null && parent != item) {
                parent.getItems().add(item);
            }
        }
    }
}
