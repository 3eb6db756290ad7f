/*
 * Stand-in (print engine): a print template.
 *
 * JSON shape (what toString() gives and MetadataUtil.parseMetadata reads):
 *   {
 *     "id": "..", "key": "<template code>", "name": "<name>" | {"zh_CN": "..", "en_US": ".."},
 *     "type": "PrintTpl", "version": "..", "oriLang": "zh_CN",
 *     "entityId": "..", "formId": "<form number>", "bizappId": "..", "stplId": "<library template id>",
 *     "refDs": "<JSON text: [{number, formId, entityId, alias}, ...]>",
 *     "customDs": "<JSON text: [{key, name, fielditems: [...]}, ...]>",
 *     "plugins": "<JSON text>", "wfParam": {...},
 *     "paper": {"type": "Paper", "id", "key", "name", "paperType", "paperDirection", "width", "height",
 *               "marginTop", "marginBottom", "marginLeft", "marginRight", "horizonEconomize",
 *               "verticalEconomize", "bgImgRcId", ...},
 *     "pages": [ [ {"type": "Text", "id", "key", "parentId", "name", "x", "y", "width", "height",
 *                   "dataSource", "dsType", "bindField", "bindText", ...}, ... ], ... ]
 *   }
 * Each page is a flat list of all its elements - grids, their rows, columns and cells too - linked by
 * "parentId" (cells also by "rowId"/"columnId"); "type" picks the element's class (Text, Image, Barcode,
 * QRCode, Header, Footer, LayoutGrid, LayoutRow, LayoutColumn, LayoutCell, DataGrid, SubDataGrid,
 * DataRow, DataColumn, DataCell; others read as BaseDsControl). Property names are the beans' field
 * names; properties a bean does not model are kept and written back as they were.
 *
 * Languages: a LocaleValue property (name, x, y, width, bindText, fontName, border, ...) is written as
 * the plain value of the template's base language ("oriLang", else the current language); the values
 * of each language are kept apart, as a map "<element id>.<property>" -> value per language
 * ("$metadata.<property>" for the template's own), and merged in by MetadataUtil. Reading accepts a
 * plain value (it belongs to the language read) or a map of language codes. The paper's key and name,
 * when present, are the template's key and name.
 */
package kd.bos.print.api.metedata;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONAware;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Paper;

public class PrintMetadata implements Serializable, JSONAware {

    private static final long serialVersionUID = 1L;

    private String id;
    private String key;
    private LocaleValue<String> name;
    private String type;
    private String version;
    private String oriLang;
    private String entityId;
    private String formId;
    private String bizappId;
    private String stplId;
    private String refDs;
    private String customDs;
    private String plugins;
    private Map<String, Object> wfParam;
    private Paper paper;
    private List<List<Control>> pages;

    /** Top-level properties of the JSON with no field here, in their order. */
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

    public LocaleValue<String> getName() {
        return name;
    }

    public void setName(LocaleValue<String> name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getOriLang() {
        return oriLang;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getBizappId() {
        return bizappId;
    }

    public String getStplId() {
        return stplId;
    }

    public String getRefDs() {
        return refDs;
    }

    public void setRefDs(String refDs) {
        this.refDs = refDs;
    }

    public String getCustomDs() {
        return customDs;
    }

    public void setCustomDs(String customDs) {
        this.customDs = customDs;
    }

    public String getPlugins() {
        return plugins;
    }

    public Map<String, Object> getWfParam() {
        return wfParam;
    }

    public Paper getPaper() {
        return paper;
    }

    public void setPaper(Paper paper) {
        this.paper = paper;
    }

    public List<List<Control>> getPages() {
        return pages;
    }

    public void setPages(List<List<Control>> pages) {
        this.pages = pages;
    }

    /** The template's JSON (base-language values). */
    @Override
    public String toString() {
        return JSON.toJSONString(jsonValue(), SerializerFeature.DisableCircularReferenceDetect);
    }

    /** fastjson writes a template as its JSON. */
    @Override
    public String toJSONString() {
        return toString();
    }

    /** Jackson writes a template as its JSON. */
    @JsonValue
    Map<String, Object> jsonValue() {
        return TemplateJson.write(this, TemplateJson.baseLang(this));
    }
}
