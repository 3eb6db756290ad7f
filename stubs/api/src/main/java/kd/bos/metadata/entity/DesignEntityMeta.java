/* Stand-in (host platform): ORM bean of an entity's design row (t_meta_entitydesign): number and model type. */
package kd.bos.metadata.entity;

import kd.bos.dataentity.metadata.DataEntityTypeAttribute;
import kd.bos.dataentity.metadata.SimplePropertyAttribute;

@DataEntityTypeAttribute(name = "DesignEntityMeta", tableName = "t_meta_entitydesign")
public class DesignEntityMeta {
    private String id;
    private String number;
    private String modelType;

    @SimplePropertyAttribute(alias = "fid", isPrimaryKey = true)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute(alias = "fnumber")
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @SimplePropertyAttribute(alias = "fmodeltype")
    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }
}
