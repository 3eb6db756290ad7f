/*
 * Binds the template library entity to its table and adds group, paper direction and cover picture
 * columns to those inherited from AbstractDesignMetadata; the same fields, with the same
 * spellings, appear on LibraryMetaXml.
 */
package kd.bos.print.business.metedata.bean;

import kd.bos.dataentity.metadata.DataEntityTypeAttribute;
import kd.bos.dataentity.metadata.SimplePropertyAttribute;

/**
 * 模板库模板（bos_printtpl_lbr，表t_svc_printtpl）
 */
@DataEntityTypeAttribute(name = "bos_printtpl_lbr", tableName = "t_svc_printtpl")
public class LibraryDesignMetadata extends AbstractDesignMetadata {
    /**
     * Primitive long, so an unset group reads 0.
     */
    private long groupId;
    /**
     * Stored as text, so the letter codes in the getter's comment are compared as strings.
     */
    private String paperdirection;
    private String picture;
    /**
     * Width and height are Integer, not int, so they stay null when no size is stored, unlike
     * groupId which falls back to 0.
     */
    private Integer picwidth;
    private Integer picHeight;

    @SimplePropertyAttribute(alias = "fgroupid")
    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    /** 纸张方向：A横向，B纵向 */
    @SimplePropertyAttribute(alias = "fdirection")
    public String getPaperdirection() {
        return paperdirection;
    }

    public void setPaperdirection(String paperdirection) {
        this.paperdirection = paperdirection;
    }

    @SimplePropertyAttribute(alias = "fpicture")
    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    @SimplePropertyAttribute(alias = "fpic_width")
    public Integer getPicwidth() {
        return picwidth;
    }

    public void setPicwidth(Integer picwidth) {
        this.picwidth = picwidth;
    }

    @SimplePropertyAttribute(alias = "fpic_height")
    public Integer getPicHeight() {
        return picHeight;
    }

    public void setPicHeight(Integer picHeight) {
        this.picHeight = picHeight;
    }
}
