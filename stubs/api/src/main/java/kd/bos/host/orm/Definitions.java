/*
 * Stand-in (host platform): the entity and form definitions of a run, read from JSON files: every
 * "metadata/*.json" on the class path (the print module's own with the main code, the platform's in
 * the stand-in) and what a run loads. A file holds one definition or an array of them:
 *
 * {"id": "bos_print_meta", "type": "bill|basedata|base|query", "name": "text or {lang: text}",
 *  "table": "t_x" (none: a form without store), "app": "bos", "pk": {"column": "fid", "type": "long|string"},
 *  "numberField": "number", "nameField": "name", "billNo": "billno", "billStatus": "billstatus", "mainOrg": "org",
 *  "fields": [{"key": "number", "type": "text", "column": "fnumber", "name": "...", "ref": "bos_user",
 *              "items": [["A", "name"], ...], "default": ...}],
 *  "entries": [{"key": "entryentity", "table": "t_x_entry", "fields": [...], "entries": [...]}],
 *  "controls": {"key": "type", ...}, "plugins": ["class", ...] (its form's), "listPlugins": ["class", ...] (its list's),
 *  "parent": "another definition's id"}
 *
 * Field types: text, largetext, textarea, multilang, decimal, amount, price, integer, long, bigint,
 * boolean, date, datetime, createdate, modifydate, time, combo, mulcombo, picture, printcount, geopoint,
 * admindivision, basedata, user, creator, modifier, masterbasedata, materiel, itemclass, itemclasstype,
 * flex, mulbasedata, attachment. Field options: "default" (the value of an unset field; null keeps it null),
 * "recordModel" (printcount: "print" or "operate"),
 * "currencyField" (amount), "zeroShow" (decimals), "sortField"/"sortType" (attachment). An entry's key column is "fentryid" (a sub-entry's "fdetailid") and
 * its rows point at their owner by the owner's key column; multi-language texts go into "<table>_l"
 * (fpkid, the owner's key column, flocaleid, the field columns); a mulbasedata/attachment field keeps
 * its rows in its "table" (fpkid, the owner's key column, fbasedataid).
 * A basedata may name its "groupField" (a basedata field of its group entity): its list's group tree.
 */
package kd.bos.host.orm;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.*;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.host.db.Store;

public final class Definitions {

    private static final Map<String, JSONObject> DEFS = new LinkedHashMap<>();
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();
    private static boolean loaded;

    private Definitions() {
    }

    private static synchronized void ensureLoaded() {
        if (!loaded) {
            loaded = true;
            for (String res : Store.listResources("metadata/", ".json")) {
                add(Store.read(res));
            }
        }
    }

    /** Adds the definitions of a JSON text (one object or an array); a later one replaces an earlier one of the same id. */
    public static synchronized void add(String json) {
        ensureLoaded();
        Object parsed = JSON.parse(json);
        JSONArray list = parsed instanceof JSONArray ? (JSONArray) parsed : new JSONArray(List.of(parsed));
        for (Object o : list) {
            JSONObject def = (JSONObject) o;
            DEFS.put(def.getString("id"), def);
        }
        TYPES.clear();
    }

    public static synchronized JSONObject get(String id) {
        ensureLoaded();
        JSONObject def = DEFS.get(id);
        if (def != null && def.containsKey("parent") && !def.containsKey("fields")) {
            JSONObject merged = new JSONObject(new LinkedHashMap<>(get(def.getString("parent"))));
            merged.putAll(def);
            return merged;
        }
        return def;
    }

    public static synchronized boolean exists(String id) {
        return get(id) != null;
    }

    public static synchronized Map<String, JSONObject> all() {
        ensureLoaded();
        return new LinkedHashMap<>(DEFS);
    }

    /** The runtime type of an entity or form; an unknown id is a business error, as on the platform. */
    public static MainEntityType type(String id) {
        MainEntityType t = TYPES.get(id);
        if (t == null) {
            JSONObject def = get(id);
            if (def == null) {
                throw new KDBizException(new ErrorCode("3", String.format("\u5b9e\u4f53%s\u4e0d\u5b58\u5728", id)));
            }
            t = build(def);
            TYPES.put(id, t);
        }
        return t;
    }

    private static MainEntityType build(JSONObject def) {
        String kind = def.getString("type");
        MainEntityType t;
        if ("bill".equals(kind)) {
            BillEntityType b = new BillEntityType();
            b.setBillNo(def.getString("billNo"));
            b.setBillStatus(def.getString("billStatus"));
            t = b;
        } else if ("basedata".equals(kind)) {
            BasedataEntityType b = new BasedataEntityType();
            if (def.containsKey("numberField")) {
                b.setNumberProperty(def.getString("numberField"));
            }
            if (def.containsKey("nameField")) {
                b.setNameProperty(def.getString("nameField"));
            }
            b.setMasteridPropName(def.getString("masterid"));
            b.setFlexProperty(def.getString("flexProperty"));
            t = b;
        } else if ("query".equals(kind)) {
            t = new QueryEntityType();
        } else {
            t = new MainEntityType();
        }
        t.setName(def.getString("id"));
        t.setMainOrg(def.getString("mainOrg"));
        t.setBizAppNumber(def.getString("app"));
        fill(t, def, "fid");
        return t;
    }

    private static void fill(EntityType t, JSONObject def, String pkColumn) {
        t.setAlias(def.getString("table"));
        t.setDisplayName(locale(def.get("name"), def.getString("id") != null ? def.getString("id") : def.getString("key")));
        t.setAppId(def.getString("app"));
        JSONObject pk = def.getJSONObject("pk");
        DynamicSimpleProperty id = new PKFieldProp();
        id.setName(pk != null && pk.containsKey("key") ? pk.getString("key") : "id");
        id.setAlias(t.getAlias() == null ? null : pk != null && pk.containsKey("column") ? pk.getString("column") : pkColumn);
        id.setPropertyType(pk != null && "string".equals(pk.getString("type")) ? String.class : Long.class);
        id.setDefaultValue(id.getPropertyType() == Long.class ? 0L : "");
        id.setPrimaryKey(true);
        t.registerProperty(id);
        if (t instanceof EntryType) {
            DynamicSimpleProperty seq = new IntegerProp();
            seq.setName("seq");
            seq.setAlias("fseq");
            seq.setPropertyType(Integer.class);
            seq.setDefaultValue(0);
            t.registerProperty(seq);
        }
        JSONArray fields = def.getJSONArray("fields");
        for (int i = 0; fields != null && i < fields.size(); i++) {
            t.registerProperty(field(fields.getJSONObject(i), t));
        }
        JSONArray entries = def.getJSONArray("entries");
        for (int i = 0; entries != null && i < entries.size(); i++) {
            JSONObject e = entries.getJSONObject(i);
            EntryType item = t instanceof EntryType ? new SubEntryType() : new EntryType();
            item.setName(e.getString("key"));
            item.setParent(t);
            fill(item, e, t instanceof EntryType ? "fdetailid" : "fentryid");
            EntryProp prop = t instanceof EntryType ? new SubEntryProp() : new EntryProp();
            prop.setName(e.getString("key"));
            prop.setAlias(e.getString("table"));
            prop.setDisplayName(item.getDisplayName());
            prop.setItemType(item);
            t.registerProperty(prop);
        }
    }

    private static DynamicProperty field(JSONObject f, EntityType owner) {
        String type = f.getString("type");
        DynamicProperty p;
        switch (type) {
            case "basedata": case "user": case "creator": case "modifier": case "masterbasedata":
            case "materiel": case "itemclass": case "flex": {
                BasedataProp b = "creator".equals(type) ? new CreaterProp() : "modifier".equals(type) ? new ModifierProp()
                        : "masterbasedata".equals(type) ? new MasterBasedataProp() : "materiel".equals(type) ? new MaterielProp()
                        : "itemclass".equals(type) ? new ItemClassProp() : "flex".equals(type) ? new FlexProp() : new BasedataProp();
                b.setBaseEntityId(f.getString("ref") != null ? f.getString("ref") : "bos_user");
                b.setDisplayProp(f.getString("displayProp"));
                b.setFlexPropertyKey(f.getString("flexPropertyKey"));
                if (b instanceof ItemClassProp) {
                    ((ItemClassProp) b).setTypePropName(f.getString("typeField"));
                }
                if (b instanceof FlexProp) {
                    ((FlexProp) b).setBasePropertyKey(f.getString("baseField"));
                    ((FlexProp) b).setFlexTypeId(f.getIntValue("flexTypeId"));
                }
                p = b;
                break;
            }
            case "mulbasedata": case "attachment": {
                MulBasedataProp m = "attachment".equals(type) ? new AttachmentProp() : new MulBasedataProp();
                m.setBaseEntityId(f.getString("ref") != null ? f.getString("ref") : "bd_attachment");
                if (m instanceof AttachmentProp) {
                    ((AttachmentProp) m).setSortField(f.getString("sortField"));
                    ((AttachmentProp) m).setSortType(f.getString("sortType"));
                }
                DynamicObjectType rows = new DynamicObjectType(owner.getName() + "." + f.getString("key"));
                rows.setAlias(f.getString("table"));
                DynamicSimpleProperty pk = new DynamicSimpleProperty("pkid", Long.class, 0L);
                pk.setAlias("fpkid");
                pk.setPrimaryKey(true);
                rows.registerProperty(pk);
                BasedataProp ref = new BasedataProp();
                ref.setName("fbasedataid");
                ref.setAlias("fbasedataid");
                ref.setBaseEntityId(m.getBaseEntityId());
                rows.registerProperty(ref);
                m.setItemType(rows);
                p = m;
                break;
            }
            default:
                p = simple(type, f);
        }
        p.setName(f.getString("key"));
        if (!(p instanceof DynamicCollectionProperty)) {
            p.setAlias(f.getString("column"));
        } else {
            p.setAlias(f.getString("table"));
        }
        p.setDisplayName(locale(f.get("name"), f.getString("key")));
        return p;
    }

    private static DynamicProperty simple(String type, JSONObject f) {
        FieldProp p;
        Class<?> cls = String.class;
        Object def = "";
        switch (type) {
            case "text": p = new TextProp(); break;
            case "largetext": p = new LargeTextProp(); break;
            case "textarea": p = new TextAreaProp(); break;
            case "multilang": p = new MuliLangTextProp(); def = null; break;
            case "decimal": p = new DecimalProp(); cls = BigDecimal.class; def = BigDecimal.ZERO; break;
            case "amount": p = new AmountProp(); cls = BigDecimal.class; def = BigDecimal.ZERO; break;
            case "price": p = new PriceProp(); cls = BigDecimal.class; def = BigDecimal.ZERO; break;
            case "integer": p = new IntegerProp(); cls = Integer.class; def = 0; break;
            case "printcount": p = new PrintCountProp(); cls = Integer.class; def = 0; break;
            case "time": p = new TimeProp(); cls = Integer.class; def = 0; break;
            case "long": p = new LongProp(); cls = Long.class; def = 0L; break;
            case "bigint": p = new BigIntProp(); cls = Long.class; def = 0L; break;
            case "boolean": p = new BooleanProp(); cls = Boolean.class; def = Boolean.FALSE; break;
            case "date": p = new DateProp(); cls = Date.class; def = null; break;
            case "datetime": p = new DateTimeProp(); cls = Date.class; def = null; break;
            case "createdate": p = new CreateDateProp(); cls = Date.class; def = null; break;
            case "modifydate": p = new ModifyDateProp(); cls = Date.class; def = null; break;
            case "combo": p = new ComboProp(); break;
            case "mulcombo": p = new MulComboProp(); break;
            case "itemclasstype": p = new ItemClassTypeProp(); break;
            case "picture": p = new PictureProp(); break;
            case "geopoint": p = new GeoPointProp(); break;
            case "admindivision": p = new AdminDivisionProp(); break;
            default:
                throw new IllegalArgumentException("unknown field type " + type);
        }
        p.setPropertyType(cls);
        p.setDefaultValue(f.containsKey("default") ? DynamicSimpleProperty.convert(f.get("default"), cls, false) : def);
        if (p instanceof PrintCountProp) {
            ((PrintCountProp) p).setRecordModel(f.getString("recordModel"));
        }
        if (p instanceof AmountProp) {
            ((AmountProp) p).setControlPropName(f.getString("currencyField"));
        }
        if (p instanceof DecimalProp && f.containsKey("zeroShow")) {
            ((DecimalProp) p).setZeroShow(f.getBooleanValue("zeroShow"));
        }
        if (p instanceof ComboProp) {
            JSONArray items = f.getJSONArray("items");
            for (int i = 0; items != null && i < items.size(); i++) {
                JSONArray item = items.getJSONArray(i);
                ((ComboProp) p).getComboItems().add(new ValueMapItem(null, item.getString(0), locale(item.get(1), item.getString(0))));
            }
        }
        return p;
    }

    @SuppressWarnings("unchecked")
    static LocaleString locale(Object v, String fallback) {
        if (v instanceof Map) {
            return LocaleString.fromMap((Map<String, String>) v);
        }
        LocaleString s = new LocaleString();
        s.setLocaleValue_zh_CN(v == null ? fallback : v.toString());
        return s;
    }
}
