/*
 * Binds the business print template entity to its table through DataEntityTypeAttribute, and adds
 * the form, app, organization, template type, source and library template columns to the ones
 * inherited from AbstractDesignMetadata.
 */
package kd.bos.print.business.metedata.bean;

import kd.bos.dataentity.metadata.DataEntityTypeAttribute;
import kd.bos.dataentity.metadata.SimplePropertyAttribute;

/**
 * 业务打印模板（bos_print_meta，表t_svc_printmeta）
 */
@DataEntityTypeAttribute(name = "bos_print_meta", tableName = "t_svc_printmeta")
public class DesignMetadata extends AbstractDesignMetadata {
    private String formId;
    /**
     * Stored as text, so the letter codes in the getter's comment must be compared as strings.
     */
    private String type;
    private String bizappid;
    /**
     * Primitive long, so a template with no organization set reads 0 rather than null.
     */
    private long org;
    /**
     * The source codes are the strings "0" and "1", not numbers; compare with equals on the text.
     */
    private String tplType;
    /**
     * Stays null until set, so code reading it must allow for a template with no library source.
     */
    private String stplId;

    @SimplePropertyAttribute(alias = "fbillformid")
    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    /** 模板类型：A旧模板，B新模板 */
    @SimplePropertyAttribute(alias = "ftype")
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @SimplePropertyAttribute(alias = "fbizappid")
    public String getBizappid() {
        return bizappid;
    }

    public void setBizappid(String bizappid) {
        this.bizappid = bizappid;
    }

    @SimplePropertyAttribute(alias = "forgid")
    public long getOrg() {
        return org;
    }

    public void setOrg(long org) {
        this.org = org;
    }

    /** 模板来源：0自定义，1系统预置 */
    @SimplePropertyAttribute(alias = "ftpltype")
    public String getTplType() {
        return tplType;
    }

    public void setTplType(String tplType) {
        this.tplType = tplType;
    }

    /** 来源模板库模板 */
    @SimplePropertyAttribute(alias = "fstplid")
    public String getStplId() {
        return stplId;
    }

    public void setStplId(String stplId) {
        this.stplId = stplId;
    }
}
