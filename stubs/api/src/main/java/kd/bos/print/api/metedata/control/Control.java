/*
 * Stand-in (print engine): an element of a print template. Every element has an id, a key (unique in
 * the template), a type ("Text", "DataGrid", "DataCell", ...; it picks the class when a template is
 * read), the id of its parent element and a name per language. Properties of the element's JSON that
 * the class does not model are kept as they are and written back (see PrintMetadata for the shape).
 */
package kd.bos.print.api.metedata.control;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.print.api.metedata.LocaleValue;

public class Control implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String key;
    private String type;
    private String parentId;
    private LocaleValue<String> name;

    /** Properties of the element's JSON with no field here, in their order. */
    private Map<String, Object> extras = new LinkedHashMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public LocaleValue<String> getName() {
        return name;
    }

    public void setName(LocaleValue<String> name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return type + "[" + key + "," + id + "]";
    }
}
