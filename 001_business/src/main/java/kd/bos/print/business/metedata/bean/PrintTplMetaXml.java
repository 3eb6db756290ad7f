/*
 * Serializes a business template with JAXB: id, number, modify version, data, isv and one resource
 * element per TplResource. The language list is left out of the XML by XmlTransient and is reached
 * through IPrintBaseXml instead, and its setter here never stores null. LibraryMetaXml builds on
 * this class with its own elements.
 */
package kd.bos.print.business.metedata.bean;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * 业务打印模板导出文件（.prt）：模板数据及其图片资源
 */
@XmlRootElement(name = "PrintTplMeta")
public class PrintTplMetaXml implements IPrintBaseXml {
    private String id;
    private String number;
    private long modifyVersion;
    private String data;
    private String isv;
    /**
     * Has no default, so it is null until set, unlike metaLangList.
     */
    private List<TplResource> resources;
    private List<PrintMetaLangXml> metaLangList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getModifyVersion() {
        return modifyVersion;
    }

    public void setModifyVersion(long modifyVersion) {
        this.modifyVersion = modifyVersion;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    /**
     * With no wrapper annotation, each list entry is written as a sibling resource element
     * directly under the root.
     */
    @XmlElement(name = "resource")
    public List<TplResource> getResources() {
        return resources;
    }

    public void setResources(List<TplResource> resources) {
        this.resources = resources;
    }

    @Override
    @XmlTransient
    public List<PrintMetaLangXml> getMetaLangList() {
        return metaLangList;
    }

    @Override
    public void setMetaLangList(List<PrintMetaLangXml> metaLangList) {
        // Null becomes a new empty list, so getMetaLangList never returns null; a non-null list is
        // kept as passed, not copied.
        this.metaLangList = metaLangList == null ? new ArrayList<>() : metaLangList;
    }
}
