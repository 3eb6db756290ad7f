/* Stand-in (host platform): reads design metadata: form and entity designs built from the definitions, old print templates from their JSON. */
package kd.bos.metadata.dao;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.host.orm.Definitions;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.businessfield.*;
import kd.bos.metadata.entity.commonfield.*;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.PrintFormAp;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.bos.metadata.print.control.BaseControl;
import kd.bos.metadata.report.ReportFilterAp;
import kd.bos.metadata.report.ReportListAp;

/**
 * Design metadata by id (see MetadataDao for ids). A row of t_meta_formdesign with model type
 * "PrintModel" is an old print template (PrintMetadata, JSON in fdata). Otherwise the definition with
 * the row's number (without a row: with MetadataDao.getNumberById of the id) gives:
 * - EntityMetadata: the main entity, entries (EntryEntity, fseq), sub-entries, one field per definition
 *   field: decimal DecimalField, amount AmountField, price PriceField (their "currencyField" key gives the
 *   control field), date DateField, datetime/createdate/modifydate DateTimeField, time TimeField,
 *   largetext LargeTextField, picture PictureField, admindivision AdminDivisionField, basedata
 *   BasedataField (OrgField for bos_org, UserField bos_user, BillTypeField bos_billtype, CurrencyField
 *   bd_currency, AssistantField bos_assistantdata_detail, PeriodField bd_period), user UserField, creator
 *   CreaterField, modifier ModifierField, masterbasedata MasterIdField, materiel MaterielField, itemclass
 *   ItemClassField, flex FlexField, itemclasstype ItemClassTypeField, mulbasedata MulBasedataField, any
 *   other a plain Field. A field's "refProps" (list) and "bizBasedata" (true/false) are read too.
 * - FormMetadata: a FieldAp per main field and an EntryFieldAp per entry field ("noDisplayScaleZero"
 *   read from the field), and per entry of "controls" an AttachmentPanelAp ("attachmentpanel"),
 *   FlexPanelAp ("flexpanel"), LabelAp ("label"), ImageAp ("image"), VectorAp ("vector") or ControlAp;
 *   a report's fields sit in a ReportFilterAp ("reportfilterap"), its entry fields in a ReportListAp
 *   ("reportlistap").
 * Model type: the definition's "modelType", else bill BillFormModel, basedata BaseFormModel, report
 * ReportFormModel, query QueryListModel, others DynamicFormModel. The app: the row's, else the id of the
 * t_meta_bizapp row numbered as the definition's "app" (else that number).
 */
public class MetadataReader {
    private final Map<String, Object> read;

    /** A reader that keeps what it has read (by id). */
    public MetadataReader() {
        this(true);
    }

    /** A reader that keeps what it has read, or reads afresh each time. */
    public MetadataReader(boolean keepRead) {
        this.read = keepRead ? new HashMap<>() : null;
    }

    /**
     * The design metadata with this id; designType is the ORM type of DesignFormMeta (a form) or of
     * DesignEntityMeta (an entity). Definitions are always read with what they inherit ("parent").
     */
    public Object readMeta(String id, IDataEntityType designType, boolean withInherited) {
        if (id == null) {
            return null;
        }
        boolean form = "t_meta_formdesign".equalsIgnoreCase(designType.getAlias());
        String cacheKey = (form ? "F:" : "E:") + id;
        if (read != null && read.containsKey(cacheKey)) {
            return read.get(cacheKey);
        }
        Object meta = form ? readForm(id) : readEntity(id);
        if (read != null) {
            read.put(cacheKey, meta);
        }
        return meta;
    }

    // ---------------------------------------------------------------- ids

    static String designId(JSONObject def) {
        String metaId = def.getString("metaId");
        return metaId != null ? metaId : def.getString("id").toUpperCase(Locale.ROOT).replace("_", "");
    }

    static JSONObject definitionById(String id) {
        for (Map.Entry<String, JSONObject> e : Definitions.all().entrySet()) {
            if (id.equals(designId(e.getValue()))) {
                return Definitions.get(e.getKey());
            }
        }
        return null;
    }

    private static String appId(String appNumber) {
        if (appNumber == null) {
            return null;
        }
        String id = DB.query(DBRoute.meta, "select fid from t_meta_bizapp where fnumber = ?", new Object[]{appNumber},
                rs -> rs.next() ? rs.getString(1) : null);
        return id == null ? appNumber : id;
    }

    private static String modelType(JSONObject def) {
        if (def.getString("modelType") != null) {
            return def.getString("modelType");
        }
        switch (String.valueOf(def.getString("type"))) {
            case "bill": return "BillFormModel";
            case "basedata": return "BaseFormModel";
            case "report": return "ReportFormModel";
            case "query": return "QueryListModel";
            default: return "DynamicFormModel";
        }
    }

    // ---------------------------------------------------------------- entities

    private Object readEntity(String id) {
        DesignEntityMeta row = BusinessDataReader.read(id, OrmUtils.getDataEntityType(DesignEntityMeta.class), false);
        JSONObject def = Definitions.get(row != null ? row.getNumber() : MetadataDao.getNumberById(id));
        if (def == null) {
            return null;
        }
        EntityMetadata em = new EntityMetadata();
        em.setId(id);
        em.setKey(def.getString("id"));
        em.setModelType(row != null && row.getModelType() != null ? row.getModelType() : modelType(def));
        MainEntity main = new MainEntity();
        main.setId(def.getString("id"));
        main.setKey(def.getString("id"));
        main.setName(locale(def.get("name"), def.getString("id")));
        main.setTableName(def.getString("table"));
        em.getItems().add(main);
        Map<Field<?>, String> controlFields = new HashMap<>();
        addFields(em, main, def.getJSONArray("fields"), controlFields);
        addEntries(em, main, def.getJSONArray("entries"), false, controlFields);
        for (Map.Entry<Field<?>, String> e : controlFields.entrySet()) {
            Field<?> control = em.getFieldByKey(e.getValue());
            if (e.getKey() instanceof AmountField) {
                ((AmountField) e.getKey()).setControlField(control);
            } else {
                ((PriceField) e.getKey()).setControlField(control);
            }
        }
        return em;
    }

    private static void addEntries(EntityMetadata em, Entity<?, ?> owner, JSONArray entries, boolean sub,
                                   Map<Field<?>, String> controlFields) {
        for (int i = 0; entries != null && i < entries.size(); i++) {
            JSONObject e = entries.getJSONObject(i);
            EntryEntity entry = sub ? new SubEntryEntity() : new EntryEntity();
            entry.setId(e.getString("key"));
            entry.setKey(e.getString("key"));
            entry.setName(locale(e.get("name"), e.getString("key")));
            entry.setParentId(owner.getId());
            entry.setTableName(e.getString("table"));
            entry.setSeqFieldName("fseq");
            owner.getItems().add(entry);
            em.getItems().add(entry);
            addFields(em, entry, e.getJSONArray("fields"), controlFields);
            addEntries(em, entry, e.getJSONArray("entries"), true, controlFields);
        }
    }

    private static void addFields(EntityMetadata em, Entity<?, ?> owner, JSONArray fields,
                                  Map<Field<?>, String> controlFields) {
        for (int i = 0; fields != null && i < fields.size(); i++) {
            JSONObject f = fields.getJSONObject(i);
            Field<?> field = field(f);
            field.setId(f.getString("key"));
            field.setKey(f.getString("key"));
            field.setName(locale(f.get("name"), f.getString("key")));
            field.setParentId(owner.getId());
            field.setFieldName(f.getString("column"));
            if (field instanceof AbstractBasedataField) {
                AbstractBasedataField<?> b = (AbstractBasedataField<?>) field;
                b.setBaseEntityId(MetadataDao.getIdByNumber(ref(f), MetaCategory.Entity));
                JSONArray props = f.getJSONArray("refProps");
                if (props != null) {
                    b.setRuntimeRefProps(props.toJavaList(String.class));
                }
            }
            if (field instanceof BasedataField) {
                ((BasedataField) field).setBizBasedata(f.getBooleanValue("bizBasedata"));
            }
            if ((field instanceof AmountField || field instanceof PriceField) && f.getString("currencyField") != null) {
                controlFields.put(field, f.getString("currencyField"));
            }
            owner.getItems().add(field);
            em.getItems().add(field);
        }
    }

    private static String ref(JSONObject f) {
        String ref = f.getString("ref");
        if (ref != null) {
            return ref;
        }
        return "mulbasedata".equals(f.getString("type")) || "attachment".equals(f.getString("type")) ? "bd_attachment" : "bos_user";
    }

    private static Field<?> field(JSONObject f) {
        switch (String.valueOf(f.getString("type"))) {
            case "decimal": return new DecimalField();
            case "amount": return new AmountField();
            case "price": return new PriceField();
            case "date": return new DateField();
            case "datetime": case "createdate": case "modifydate": return new DateTimeField();
            case "time": return new TimeField();
            case "largetext": return new LargeTextField();
            case "picture": return new PictureField();
            case "admindivision": return new AdminDivisionField();
            case "user": return new UserField();
            case "creator": return new CreaterField();
            case "modifier": return new ModifierField();
            case "masterbasedata": return new MasterIdField();
            case "materiel": return new MaterielField();
            case "itemclass": return new ItemClassField();
            case "flex": return new FlexField();
            case "itemclasstype": return new ItemClassTypeField();
            case "mulbasedata": return new MulBasedataField();
            case "basedata":
                switch (ref(f)) {
                    case "bos_org": return new OrgField();
                    case "bos_user": return new UserField();
                    case "bos_billtype": return new BillTypeField();
                    case "bd_currency": return new CurrencyField();
                    case "bos_assistantdata_detail": return new AssistantField();
                    case "bd_period": return new PeriodField();
                    default: return new BasedataField();
                }
            default: return new Field<Object>();
        }
    }

    // ---------------------------------------------------------------- forms

    private Object readForm(String id) {
        DesignFormMeta row = BusinessDataReader.read(id, OrmUtils.getDataEntityType(DesignFormMeta.class), false);
        if (row != null && "PrintModel".equals(row.getModelType())) {
            return printMeta(row);
        }
        JSONObject def = Definitions.get(row != null ? row.getNumber() : MetadataDao.getNumberById(id));
        if (def == null) {
            return null;
        }
        FormMetadata fm = formMeta(def);
        fm.setId(id);
        if (row != null) {
            fm.setModelType(row.getModelType() != null ? row.getModelType() : fm.getModelType());
            fm.setEntityId(row.getEntityId() != null ? row.getEntityId() : fm.getEntityId());
            fm.setBizappId(row.getBizappId() != null ? row.getBizappId() : fm.getBizappId());
            fm.setIsv(row.getIsv() != null ? row.getIsv() : fm.getIsv());
        }
        return fm;
    }

    private static FormMetadata formMeta(JSONObject def) {
        String formId = def.getString("id");
        FormMetadata fm = new FormMetadata();
        fm.setKey(formId);
        fm.setName(locale(def.get("name"), formId));
        fm.setModelType(modelType(def));
        fm.setEntityId(MetadataDao.getIdByNumber(formId, MetaCategory.Entity));
        fm.setBizappId(appId(def.getString("app")));
        fm.setIsv(def.getString("isv"));
        boolean report = "ReportFormModel".equals(fm.getModelType());
        if (report) {
            fm.getItems().add(control(new ReportFilterAp(), "reportfilterap", formId));
            fm.getItems().add(control(new ReportListAp(), "reportlistap", formId));
        }
        addFieldAps(fm, def.getJSONArray("fields"), report ? "reportfilterap" : formId, false);
        addEntryFieldAps(fm, def.getJSONArray("entries"), report);
        JSONObject controls = def.getJSONObject("controls");
        if (controls != null) {
            for (Map.Entry<String, Object> c : controls.entrySet()) {
                fm.getItems().add(control(controlAp(String.valueOf(c.getValue())), c.getKey(), formId));
            }
        }
        fm.createIndex();
        return fm;
    }

    private static void addEntryFieldAps(FormMetadata fm, JSONArray entries, boolean report) {
        for (int i = 0; entries != null && i < entries.size(); i++) {
            JSONObject e = entries.getJSONObject(i);
            addFieldAps(fm, e.getJSONArray("fields"), report ? "reportlistap" : e.getString("key"), true);
            addEntryFieldAps(fm, e.getJSONArray("entries"), report);
        }
    }

    private static void addFieldAps(FormMetadata fm, JSONArray fields, String parentId, boolean entry) {
        for (int i = 0; fields != null && i < fields.size(); i++) {
            JSONObject f = fields.getJSONObject(i);
            FieldAp ap = entry ? new EntryFieldAp() : new FieldAp();
            control(ap, f.getString("key"), parentId).setName(locale(f.get("name"), f.getString("key")));
            ap.setNoDisplayScaleZero(f.getBooleanValue("noDisplayScaleZero"));
            fm.getItems().add(ap);
        }
    }

    private static ControlAp<?> controlAp(String type) {
        switch (type) {
            case "attachmentpanel": return new AttachmentPanelAp();
            case "flexpanel": return new FlexPanelAp();
            case "label": return new LabelAp();
            case "image": return new ImageAp();
            case "vector": return new VectorAp();
            default: return new ControlAp<Object>();
        }
    }

    private static <A extends ControlAp<?>> A control(A ap, String key, String parentId) {
        ap.setId(key);
        ap.setKey(key);
        ap.setName(new LocaleString("zh_CN", key));
        ap.setParentId(parentId);
        return ap;
    }

    // ---------------------------------------------------------------- old print templates

    private static PrintMetadata printMeta(DesignFormMeta row) {
        PrintMetadata pm = new PrintMetadata();
        pm.setId(row.getId());
        pm.setKey(row.getNumber());
        pm.setName(row.getName());
        pm.setEntityId(row.getEntityId());
        pm.setBizappId(row.getBizappId());
        pm.setIsv(row.getIsv());
        JSONObject data = row.getData() == null || row.getData().isBlank() ? new JSONObject() : JSON.parseObject(row.getData());
        if (pm.getEntityId() == null || pm.getEntityId().isBlank()) {
            pm.setEntityId(data.getString("entityId"));
        }
        PrintFormAp root = new PrintFormAp();
        bind(root, data.getJSONObject("rootAp"));
        if (root.getId() == null) {
            root.setId(row.getId());
        }
        if (root.getKey() == null) {
            root.setKey(row.getNumber());
        }
        if (root.getName() == null) {
            root.setName(row.getName());
        }
        pm.setRootAp(root);
        JSONArray items = data.getJSONArray("items");
        for (int i = 0; items != null && i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            String type = item.getString("_Type_");
            BaseControl<?> control;
            try {
                control = (BaseControl<?>) Class.forName("kd.bos.metadata.print.control." + type).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new IllegalArgumentException("print template " + row.getId() + ": unknown control type " + type, e);
            }
            bind(control, item);
            if (control.getName() == null && control.getKey() != null) {
                control.setName(new LocaleString("zh_CN", control.getKey()));
            }
            pm.getItems().add(control);
        }
        pm.createIndex();
        return pm;
    }

    /** Sets the element's properties from the JSON object's keys (see PrintMetadata). */
    private static void bind(Object target, JSONObject json) {
        if (json == null) {
            return;
        }
        for (Map.Entry<String, Object> e : json.entrySet()) {
            if ("_Type_".equals(e.getKey())) {
                continue;
            }
            Method setter = null;
            for (Method m : target.getClass().getMethods()) {
                if (m.getParameterCount() == 1 && m.getName().equalsIgnoreCase("set" + e.getKey())) {
                    setter = m;
                }
            }
            if (setter == null) {
                throw new IllegalArgumentException(target.getClass().getSimpleName() + " has no property " + e.getKey());
            }
            Class<?> type = setter.getParameterTypes()[0];
            Object v = e.getValue();
            Object arg;
            if (type == LocaleString.class) {
                arg = locale(v, null);
            } else if (type == String.class) {
                arg = v == null ? null : v instanceof JSON ? ((JSON) v).toJSONString() : v.toString();
            } else {
                arg = TypeUtils.cast(v, setter.getGenericParameterTypes()[0], ParserConfig.getGlobalInstance());
            }
            if (arg == null && type.isPrimitive()) {
                continue;
            }
            try {
                setter.invoke(target, arg);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalArgumentException(target.getClass().getSimpleName() + "." + e.getKey() + ": " + ex, ex);
            }
        }
    }

    /** A text in several languages from a plain string (Simplified Chinese) or {lang: text}. */
    private static LocaleString locale(Object v, String fallback) {
        if (v instanceof Map) {
            LocaleString s = new LocaleString();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                s.put(String.valueOf(e.getKey()), e.getValue() == null ? null : e.getValue().toString());
            }
            return s;
        }
        if (v == null && fallback == null) {
            return null;
        }
        return new LocaleString("zh_CN", v == null ? fallback : v.toString());
    }
}
