/*
 * Adds per-locale cover picture columns to the language row of AbstractDesignMetadataL and binds
 * it to the library language table, so each language of a library template can carry its own
 * picture and size.
 */
package kd.bos.print.business.metedata.bean;

import kd.bos.dataentity.metadata.DataEntityTypeAttribute;
import kd.bos.dataentity.metadata.SimplePropertyAttribute;

/**
 * 模板库模板多语言（表t_svc_printtpl_l），含各语言的封面图片及其尺寸
 */
@DataEntityTypeAttribute(name = "bos_printtpl_lbr_l", tableName = "t_svc_printtpl_l")
public class LibraryDesignMetadataL extends AbstractDesignMetadataL {
    private String picture;
    /**
     * Integer rather than int, so a language with no stored size yields null rather than 0.
     */
    private Integer picWidth;
    private Integer picHeight;

    @SimplePropertyAttribute(alias = "fpicture")
    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    @SimplePropertyAttribute(alias = "fpic_width")
    public Integer getPicWidth() {
        return picWidth;
    }

    public void setPicWidth(Integer picWidth) {
        this.picWidth = picWidth;
    }

    @SimplePropertyAttribute(alias = "fpic_height")
    public Integer getPicHeight() {
        return picHeight;
    }

    public void setPicHeight(Integer picHeight) {
        this.picHeight = picHeight;
    }
}
