/* Stand-in (host platform): ORM bean of a form's design row (t_meta_formdesign, names in t_meta_formdesign_l): number, model type, bound entity, app, developer, content. */
package kd.bos.metadata.form;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.DataEntityTypeAttribute;
import kd.bos.dataentity.metadata.SimplePropertyAttribute;

@DataEntityTypeAttribute(name = "DesignFormMeta", tableName = "t_meta_formdesign")
public class DesignFormMeta {
    private String id;
    private String number;
    private LocaleString name;
    private String modelType;
    private String entityId;
    private String bizappId;
    private String isv;
    private String data;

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

    @SimplePropertyAttribute(alias = "fname", isLocalizable = true)
    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    @SimplePropertyAttribute(alias = "fmodeltype")
    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    @SimplePropertyAttribute(alias = "fentityid")
    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    @SimplePropertyAttribute(alias = "fbizappid")
    public String getBizappId() {
        return bizappId;
    }

    public void setBizappId(String bizappId) {
        this.bizappId = bizappId;
    }

    @SimplePropertyAttribute(alias = "fisv")
    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    /** The content (an old print template's JSON, see PrintMetadata). */
    @SimplePropertyAttribute(alias = "fdata")
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
