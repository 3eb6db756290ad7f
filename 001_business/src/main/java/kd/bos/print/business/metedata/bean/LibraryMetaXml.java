/*
 * Extends the business template record with the library-only fields of LibraryDesignMetadata, so a
 * library template file carries id, number, data, isv and resources from PrintTplMetaXml plus
 * these; JAXB names the root LibraryMeta.
 */
package kd.bos.print.business.metedata.bean;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 模板库模板导出文件（.prt）：模板数据、分组、纸张方向、封面图片及其尺寸
 */
@XmlRootElement(name = "LibraryMeta")
public class LibraryMetaXml extends PrintTplMetaXml {
    /**
     * Primitive long: when reading a file without this element it keeps its default 0.
     */
    private long groupId;
    private String paperdirection;
    private String picture;
    /**
     * JAXB takes element names from the getters, so these come out as picwidth and picHeight.
     */
    private Integer picwidth;
    private Integer picHeight;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getPaperdirection() {
        return paperdirection;
    }

    public void setPaperdirection(String paperdirection) {
        this.paperdirection = paperdirection;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public Integer getPicwidth() {
        return picwidth;
    }

    public void setPicwidth(Integer picwidth) {
        this.picwidth = picwidth;
    }

    public Integer getPicHeight() {
        return picHeight;
    }

    public void setPicHeight(Integer picHeight) {
        this.picHeight = picHeight;
    }
}
