/*
 * Plain JAXB bean for one language of a template, written with id, number, name, localId and data
 * as child elements named after the getters. PrintTplMetaXml holds a list of these but marks it
 * XmlTransient, so they are not written inside the template element.
 */
package kd.bos.print.business.metedata.bean;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 模板多语言导出文件（.<lang>.prtx）：某一语言的名称及多语言数据
 */
@XmlRootElement(name = "PrintMetaLang")
public class PrintMetaLangXml {
    private String id;
    private String number;
    private String name;
    /**
     * Named localId here but localeId on the entity beans, so copying between them must map this
     * field by hand.
     */
    private String localId;
    private String data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
