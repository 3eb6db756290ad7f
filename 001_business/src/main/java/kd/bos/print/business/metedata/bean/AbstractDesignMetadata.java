/*
 * Carries one template row for the platform ORM: each annotated getter ties its property to a
 * column by alias, and getId marks the primary key. Subclasses name the entity and table and add
 * their own columns. lName has no alias, so this mapping binds it to no column. creator, modifier
 * and modifyVersion are primitive longs, so an unset value reads 0, while the Date and String
 * fields stay null until set.
 */
package kd.bos.print.business.metedata.bean;

import java.util.Date;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.SimplePropertyAttribute;

/**
 * 打印模板元数据（模板表一行），ORM映射到模板表；多语言名称lName另存于多语言表（见AbstractDesignMetadataL），不随本表保存。
 */
public abstract class AbstractDesignMetadata {
    private String id;
    private String masterid;
    private String number;
    private String name;
    /**
     * Starts as an empty LocaleString, so getlName returns null only after setlName(null).
     */
    private ILocaleString lName = new LocaleString();
    /**
     * User ids kept as primitive long; 0 means never set, not a null user.
     */
    private long creator;
    private Date createtime;
    private long modifier;
    private Date modifytime;
    /**
     * Text column read and written as a whole string; nothing here parses it.
     */
    private String data;
    private String status;
    /**
     * Kept as a string, so checks on it must compare text rather than a boolean.
     */
    private String enable;
    private String version;
    private String isv;
    private long modifyVersion;

    /**
     * The key is a string id; the same fid alias appears as a plain column in the language beans.
     */
    @SimplePropertyAttribute(alias = "fid", isPrimaryKey = true)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute(alias = "fmasterid")
    public String getMasterid() {
        return masterid;
    }

    public void setMasterid(String masterid) {
        this.masterid = masterid;
    }

    @SimplePropertyAttribute(alias = "fnumber")
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @SimplePropertyAttribute(alias = "fname")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ILocaleString getlName() {
        return lName;
    }

    public void setlName(ILocaleString lName) {
        this.lName = lName;
    }

    @SimplePropertyAttribute(alias = "fcreatorid")
    public long getCreator() {
        return creator;
    }

    public void setCreator(long creator) {
        this.creator = creator;
    }

    @SimplePropertyAttribute(alias = "fcreatetime")
    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    @SimplePropertyAttribute(alias = "fmodifierid")
    public long getModifier() {
        return modifier;
    }

    public void setModifier(long modifier) {
        this.modifier = modifier;
    }

    @SimplePropertyAttribute(alias = "fmodifytime")
    public Date getModifytime() {
        return modifytime;
    }

    public void setModifytime(Date modifytime) {
        this.modifytime = modifytime;
    }

    @SimplePropertyAttribute(alias = "fdata")
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @SimplePropertyAttribute(alias = "fstatus")
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @SimplePropertyAttribute(alias = "fenable")
    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    @SimplePropertyAttribute(alias = "fversion")
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @SimplePropertyAttribute(alias = "fisv")
    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    /**
     * Primitive long, so a bean that was never given a value reports 0 here.
     */
    @SimplePropertyAttribute(alias = "fmodify_v")
    public long getModifyVersion() {
        return modifyVersion;
    }

    public void setModifyVersion(long modifyVersion) {
        this.modifyVersion = modifyVersion;
    }
}
