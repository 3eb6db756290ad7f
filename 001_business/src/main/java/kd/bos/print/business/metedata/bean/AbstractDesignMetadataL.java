/*
 * Maps one per-locale row of a template for the ORM. pkId is the row's own primary key, while id
 * is a separate non-key column (fid), so several rows may share the same id with different
 * localeId values. Subclasses name the table and add columns.
 */
package kd.bos.print.business.metedata.bean;

import kd.bos.dataentity.metadata.SimplePropertyAttribute;

/**
 * 打印模板多语言数据（多语言表一行：fpkid, fid, flocaleid, fname, fdata）
 */
public abstract class AbstractDesignMetadataL {
    private String pkId;
    private String id;
    private String localeId;
    private String name;
    private String data;

    /**
     * The key is fpkid, not fid, so loading one language row needs both fid and flocaleid, not fid
     * alone.
     */
    @SimplePropertyAttribute(alias = "fpkid", isPrimaryKey = true)
    public String getPkId() {
        return pkId;
    }

    public void setPkId(String pkId) {
        this.pkId = pkId;
    }

    @SimplePropertyAttribute(alias = "fid")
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

    @SimplePropertyAttribute(alias = "fdata")
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
