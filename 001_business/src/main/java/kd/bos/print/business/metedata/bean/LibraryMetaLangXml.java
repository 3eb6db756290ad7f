/*
 * Extends the per-language record with picture, width and height, the same three fields as
 * LibraryDesignMetadataL, so a library language row can be carried in its file; JAXB names the
 * root element LibraryMetaLang.
 */
package kd.bos.print.business.metedata.bean;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 模板库模板多语言导出文件（.<lang>.prtx）：另含该语言的封面图片及其尺寸
 */
@XmlRootElement(name = "LibraryMetaLang")
public class LibraryMetaLangXml extends PrintMetaLangXml {
    private String picture;
    private Integer picWidth;
    private Integer picHeight;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public Integer getPicWidth() {
        return picWidth;
    }

    public void setPicWidth(Integer picWidth) {
        this.picWidth = picWidth;
    }

    public Integer getPicHeight() {
        return picHeight;
    }

    public void setPicHeight(Integer picHeight) {
        this.picHeight = picHeight;
    }
}
