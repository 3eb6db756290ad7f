/*
 * JAXB bean for exported resources: a list of item elements, each holding its key column values as
 * pkCol elements and a data string. add appends to the same list that getItems returns.
 */
package kd.bos.print.business.metedata.bean;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 模板资源导出文件：每个资源以其主键列及Base64文件内容记录
 */
@XmlRootElement(name = "SvcResource")
public class SvcResourceXml {
    /**
     * Starts empty so add works without setItems; setItems stores the given list itself, so later
     * adds go into the caller's list.
     */
    private List<ResourceItem> items = new ArrayList<>();

    @XmlElement(name = "item")
    public List<ResourceItem> getItems() {
        return items;
    }

    public void setItems(List<ResourceItem> items) {
        this.items = items;
    }

    public void add(ResourceItem item) {
        items.add(item);
    }

    /** 一个资源 */
    public static class ResourceItem {
        /**
         * No default, so it is null until set.
         */
        private List<PKCol> pkCols;
        private String data;

        /**
         * Each key value becomes its own pkCol element with a value child, in list order.
         */
        @XmlElement(name = "pkCol")
        public List<PKCol> getPkCols() {
            return pkCols;
        }

        public void setPkCols(List<PKCol> pkCols) {
            this.pkCols = pkCols;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }

    /** 资源的主键列值 */
    public static class PKCol {
        private String value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
