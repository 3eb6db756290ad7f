/*
 * Plain bean for one resource row, marshalled by JAXB with root TplResource and also used as the
 * resource element of PrintTplMetaXml. Numeric fields are primitives, so unset ones read 0;
 * createtime, the strings and data stay null until set.
 */
package kd.bos.print.business.metedata.bean;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 模板资源（表t_svc_printresource一行）：图片、字体文件等；导出时携带文件内容
 */
@XmlRootElement(name = "TplResource")
public class TplResource {
    private long rcId;
    private String filename;
    private String filetype;
    private String type;
    /**
     * An int, so a size above Integer.MAX_VALUE bytes cannot be held here.
     */
    private int filesize;
    private String url;
    private String printtplid;
    private String powerscope;
    private long creatorid;
    /**
     * JAXB writes a Date as xs:dateTime text and reads it back the same way.
     */
    private Date createtime;
    /**
     * JAXB writes a byte array as base64 text; the getter hands out the stored array itself, so a
     * caller that changes it changes this resource.
     */
    private byte[] data;

    public long getRcId() {
        return rcId;
    }

    public void setRcId(long rcId) {
        this.rcId = rcId;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getFilesize() {
        return filesize;
    }

    public void setFilesize(int filesize) {
        this.filesize = filesize;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPrinttplid() {
        return printtplid;
    }

    public void setPrinttplid(String printtplid) {
        this.printtplid = printtplid;
    }

    public String getPowerscope() {
        return powerscope;
    }

    public void setPowerscope(String powerscope) {
        this.powerscope = powerscope;
    }

    public long getCreatorid() {
        return creatorid;
    }

    public void setCreatorid(long creatorid) {
        this.creatorid = creatorid;
    }

    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
