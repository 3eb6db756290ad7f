/* Stand-in (host platform): ORM bean of a form design's names (t_meta_formdesign_l), keyed by the form's id (fid): deleting an id deletes all its languages. */
package kd.bos.metadata.form;

import kd.bos.dataentity.metadata.DataEntityTypeAttribute;
import kd.bos.dataentity.metadata.SimplePropertyAttribute;

@DataEntityTypeAttribute(name = "DesignFormMetaL", tableName = "t_meta_formdesign_l")
public class DesignFormMetaL {
    private String id;
    private String localeId;
    private String name;

    @SimplePropertyAttribute(alias = "fid", isPrimaryKey = true)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute(alias = "flocaleid")
    public String getLocaleId() {
        return localeId;
    }

    public void setLocaleId(String localeId) {
        this.localeId = localeId;
    }

    @SimplePropertyAttribute(alias = "fname")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
