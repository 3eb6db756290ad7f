/*
 * Stand-in (host platform): the ORM on the run's database. Reads, writes and deletes entities of any
 * IDataEntityType (entity definitions and the project's ORM beans): simple properties in the table's
 * columns (alias), references as the referred id, multi-language texts in "<table>_l", entries and
 * multi-select rows in their own tables (see Definitions). Rows of a language table ("<table>_l") are
 * read and deleted by their owner's id (fid). Queries and filters are evaluated in memory on the
 * entities read.
 */
package kd.bos.host.orm;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

/**
 * Maps entity types to tables through property aliases with plain SQL on the basedata route. load
 * reads rows by key, then fills in their language rows and, recursively, each entry table by the
 * owner's key column. find and query load every id of a type and test the filters in memory, once
 * for each combination of entry rows that the named fields reach. save updates or inserts each
 * entity, then deletes and rewrites all of its entry rows. The static block resolves a reference
 * by loading the referred id, using the definition's type when one is registered under that name.
 */
public final class Orm {

    static {
        DynamicComplexProperty.resolver = (type, id) -> {
            IDataEntityType full = Definitions.exists(type.getName()) ? Definitions.type(type.getName()) : type;
            Object[] found = load(full, new Object[]{id});
            return found.length == 0 ? null : (DynamicObject) found[0];
        };
    }

    private Orm() {
    }

    /** Makes sure references are read through this ORM (called by the entry points). */
    public static void init() {
        // the static block does the work
    }

    // ---------------------------------------------------------------- reading

    /** The entities of the type with these ids, in the order of the ids; missing ones are left out. */
    public static Object[] load(IDataEntityType type, Object[] ids) {
        List<Object> keys = new ArrayList<>();
        for (Object id : ids) {
            if (DynamicComplexProperty.isId(id)) {
                keys.add(id instanceof DynamicObject ? ((DynamicObject) id).getPkValue() : id);
            }
        }
        if (keys.isEmpty() || type.getAlias() == null) {
            return new Object[0];
        }
        String pk = type.getPrimaryKey().getAlias();
        String key = keyColumn(type);
        // For a language table the ids are owner ids, so one id can match several rows; these are
        // returned in read order, without the per-id ordering and deduplication below.
        if (!key.equalsIgnoreCase(pk)) {
            return readRows(type, key, keys).toArray();
        }
        Map<String, Object> byId = new LinkedHashMap<>();
        for (Object e : readRows(type, pk, keys)) {
            byId.put(String.valueOf(type.getPrimaryKey().getValue(e)), e);
        }
        List<Object> out = new ArrayList<>();
        for (Object k : keys) {
            Object e = byId.get(String.valueOf(k));
            if (e != null && !out.contains(e)) {
                out.add(e);
            }
        }
        return out.toArray();
    }

    /** Reads the rows of the type whose column "by" is one of the keys, with what they hold. */
    private static List<Object> readRows(IDataEntityType type, String by, List<Object> keys) {
        String sql = "select * from " + type.getAlias() + " where " + by + " in (" + marks(keys.size()) + ")"
                + (type.getProperties().get("seq") != null ? " order by fseq" : "");
        List<Object> rows = DB.query(DBRoute.basedata, sql, keys.toArray(), rs -> {
            List<Object> list = new ArrayList<>();
            Map<String, Integer> cols = columns(rs);
            while (rs.next()) {
                Object e = type.createInstance();
                for (IDataEntityProperty p : type.getProperties()) {
                    if (p instanceof ICollectionProperty || p.isDbIgnore() || isLocal(p)) {
                        continue;
                    }
                    Integer col = cols.get(p.getAlias().toUpperCase());
                    if (col != null) {
                        p.setValue(e, fromDb(rs.getObject(col), p));
                    }
                }
                if (by != null && !by.equalsIgnoreCase(type.getPrimaryKey().getAlias()) && e instanceof DynamicObject) {
                    ((DynamicObject) e).putRaw("$owner", rs.getObject(cols.get(by.toUpperCase())));
                }
                if (e instanceof DynamicObject) {
                    ((DynamicObject) e).setFromDatabase(true);
                }
                list.add(e);
            }
            return list;
        });
        if (rows.isEmpty()) {
            return rows;
        }
        List<Object> ids = new ArrayList<>();
        Map<String, Object> byId = new HashMap<>();
        for (Object e : rows) {
            Object id = type.getPrimaryKey().getValue(e);
            ids.add(id);
            byId.put(String.valueOf(id), e);
        }
        readLocales(type, ids, byId);
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicCollectionProperty && p.getAlias() != null) {
                DynamicCollectionProperty cp = (DynamicCollectionProperty) p;
                for (Object child : readRows(cp.getDynamicCollectionItemPropertyType(), type.getPrimaryKey().getAlias(), ids)) {
                    DynamicObject row = (DynamicObject) child;
                    Object owner = byId.get(String.valueOf(row.getRaw("$owner")));
                    row.putRaw("$owner", null);
                    ((DynamicObjectCollection) cp.getValue(owner)).add(row);
                }
            }
        }
        return rows;
    }

    private static void readLocales(IDataEntityType type, List<Object> ids, Map<String, Object> byId) {
        List<IDataEntityProperty> locals = locals(type);
        if (locals.isEmpty()) {
            return;
        }
        String fk = type.getPrimaryKey().getAlias();
        String sql = "select * from " + type.getAlias() + "_l where " + fk + " in (" + marks(ids.size()) + ")";
        DB.query(DBRoute.basedata, sql, ids.toArray(), rs -> {
            Map<String, Integer> cols = columns(rs);
            while (rs.next()) {
                Object e = byId.get(String.valueOf(rs.getObject(cols.get(fk.toUpperCase()))));
                String lang = rs.getString(cols.get("FLOCALEID"));
                for (IDataEntityProperty p : locals) {
                    Integer col = cols.get(p.getAlias().toUpperCase());
                    Object v = col == null ? null : fromDb(rs.getObject(col), null);
                    if (e != null && v != null) {
                        Object cur = p.getValue(e);
                        ILocaleString s = cur instanceof ILocaleString ? (ILocaleString) cur : new OrmLocaleValue();
                        s.put(lang, v.toString());
                        p.setValue(e, s);
                    }
                }
            }
            return null;
        });
    }

    /** The ids of every entity of the type. */
    public static List<Object> allIds(IDataEntityType type) {
        if (type.getAlias() == null) {
            return new ArrayList<>();
        }
        String pk = type.getPrimaryKey().getAlias();
        return DB.query(DBRoute.basedata, "select " + pk + " from " + type.getAlias() + " order by " + pk, rs -> {
            List<Object> ids = new ArrayList<>();
            while (rs.next()) {
                ids.add(rs.getObject(1));
            }
            return ids;
        });
    }

    // ---------------------------------------------------------------- writing

    /** Inserts or updates the entities (by whether their id is stored), with their languages, entries and rows. */
    public static void save(IDataEntityType type, Object[] entities) {
        for (Object e : entities) {
            if (e != null) {
                saveOne(type, e, null, null);
            }
        }
    }

    private static void saveOne(IDataEntityType type, Object e, String fkColumn, Object fk) {
        ISimpleProperty pkProp = type.getPrimaryKey();
        Object id = pkProp.getValue(e);
        if (!DynamicComplexProperty.isId(id)) {
            id = pkProp.getPropertyType() == String.class ? DB.genStringId(type.getAlias()) : (Object) DB.genLongId(type.getAlias());
            pkProp.setValue(e, id);
        }
        List<String> cols = new ArrayList<>();
        List<Object> vals = new ArrayList<>();
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof ICollectionProperty || p.isDbIgnore() || isLocal(p) || p == pkProp) {
                continue;
            }
            cols.add(p.getAlias());
            vals.add(toDb(p instanceof DynamicComplexProperty && e instanceof DynamicObject
                    ? ((DynamicComplexProperty) p).getRefId((DynamicObject) e) : p.getValue(e), p));
        }
        if (fkColumn != null) {
            cols.add(fkColumn);
            vals.add(fk);
        }
        boolean exists = DB.query(DBRoute.basedata, "select 1 from " + type.getAlias() + " where " + pkProp.getAlias() + " = ?",
                new Object[]{id}, rs -> rs.next());
        if (exists) {
            if (!cols.isEmpty()) {
                StringBuilder sql = new StringBuilder("update " + type.getAlias() + " set ");
                for (int i = 0; i < cols.size(); i++) {
                    sql.append(i == 0 ? "" : ", ").append(cols.get(i)).append(" = ?");
                }
                vals.add(id);
                DB.execute(DBRoute.basedata, sql + " where " + pkProp.getAlias() + " = ?", vals.toArray());
            }
        } else {
            cols.add(0, pkProp.getAlias());
            vals.add(0, id);
            DB.execute(DBRoute.basedata, "insert into " + type.getAlias() + " (" + String.join(", ", cols) + ") values ("
                    + marks(cols.size()) + ")", vals.toArray());
        }
        saveLocales(type, e, id);
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicCollectionProperty && p.getAlias() != null) {
                DynamicObjectType item = ((DynamicCollectionProperty) p).getDynamicCollectionItemPropertyType();
                // Entry rows are deleted and then reinserted on each save, so their seq values
                // become 1, 2, 3 in collection order; a row keeps its own id when it has one,
                // because saveOne only generates an id when it is missing.
                deleteRows(item, pkProp.getAlias(), List.of(id));
                int seq = 1;
                for (DynamicObject row : (DynamicObjectCollection) p.getValue(e)) {
                    if (item.getProperty("seq") != null) {
                        row.set("seq", seq++);
                    }
                    saveOne(item, row, pkProp.getAlias(), id);
                }
            }
        }
    }

    /** Writes the texts of each language into its row of "<table>_l" (other columns of the row are kept). */
    private static void saveLocales(IDataEntityType type, Object e, Object id) {
        List<IDataEntityProperty> locals = locals(type);
        String fk = type.getPrimaryKey().getAlias();
        Set<String> langs = new LinkedHashSet<>();
        for (IDataEntityProperty p : locals) {
            Object v = p.getValue(e);
            if (v instanceof ILocaleString) {
                langs.addAll(((ILocaleString) v).keySet());
            }
        }
        for (String lang : langs) {
            List<String> cols = new ArrayList<>();
            List<Object> vals = new ArrayList<>();
            for (IDataEntityProperty p : locals) {
                cols.add(p.getAlias());
                vals.add(((ILocaleString) p.getValue(e)).get(lang));
            }
            List<Object> args = new ArrayList<>(vals);
            args.add(id);
            args.add(lang);
            int n = DB.update(DBRoute.basedata, "update " + type.getAlias() + "_l set " + String.join(" = ?, ", cols)
                    + " = ? where " + fk + " = ? and flocaleid = ?", args.toArray());
            if (n == 0) {
                cols.addAll(0, List.of("fpkid", fk, "flocaleid"));
                vals.addAll(0, List.of(DB.genStringId(type.getAlias() + "_l"), id, lang));
                DB.execute(DBRoute.basedata, "insert into " + type.getAlias() + "_l (" + String.join(", ", cols) + ") values ("
                        + marks(cols.size()) + ")", vals.toArray());
            }
        }
    }

    /** Deletes the entities with these ids, with their languages, entries and rows. */
    public static void delete(IDataEntityType type, Object[] ids) {
        List<Object> keys = new ArrayList<>();
        for (Object id : ids) {
            if (id != null) {
                keys.add(id);
            }
        }
        if (!keys.isEmpty() && type.getAlias() != null) {
            deleteRows(type, keyColumn(type), keys);
        }
    }

    /** The column that ids address: a language table's rows ("<table>_l") are addressed by their owner's id (fid). */
    private static String keyColumn(IDataEntityType type) {
        if (type.getAlias().toLowerCase().endsWith("_l")) {
            for (IDataEntityProperty p : type.getProperties()) {
                if ("fid".equalsIgnoreCase(p.getAlias())) {
                    return p.getAlias();
                }
            }
        }
        return type.getPrimaryKey().getAlias();
    }

    private static void deleteRows(IDataEntityType type, String by, List<Object> keys) {
        String pk = type.getPrimaryKey().getAlias();
        List<Object> ids = by.equalsIgnoreCase(pk) ? keys : DB.query(DBRoute.basedata,
                "select " + pk + " from " + type.getAlias() + " where " + by + " in (" + marks(keys.size()) + ")", keys.toArray(), rs -> {
                    List<Object> list = new ArrayList<>();
                    while (rs.next()) {
                        list.add(rs.getObject(1));
                    }
                    return list;
                });
        if (ids.isEmpty()) {
            return;
        }
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicCollectionProperty && p.getAlias() != null) {
                deleteRows(((DynamicCollectionProperty) p).getDynamicCollectionItemPropertyType(), pk, ids);
            }
        }
        if (!locals(type).isEmpty()) {
            DB.execute(DBRoute.basedata, "delete from " + type.getAlias() + "_l where " + pk + " in (" + marks(ids.size()) + ")", ids.toArray());
        }
        DB.execute(DBRoute.basedata, "delete from " + type.getAlias() + " where " + pk + " in (" + marks(ids.size()) + ")", ids.toArray());
    }

    // ---------------------------------------------------------------- querying

    /** The entities of an entity definition that the filters let through (a filter on an entry field needs one row to pass). */
    public static List<DynamicObject> find(String entity, QFilter[] filters) {
        MainEntityType type = Definitions.type(entity);
        List<String> fields = new ArrayList<>();
        for (QFilter f : nonNull(filters)) {
            fields.addAll(f.getFields());
        }
        List<DynamicObject> out = new ArrayList<>();
        for (Object o : load(type, allIds(type).toArray())) {
            DynamicObject obj = (DynamicObject) o;
            for (Function<String, Object> ctx : contexts(obj, fields)) {
                if (passes(filters, ctx)) {
                    out.add(obj);
                    break;
                }
            }
        }
        return out;
    }

    /**
     * A query: one flat row per entity (per entry row when an entry field is selected or filtered), with
     * the selected fields ("a", "a.b", "entry.c", "x as y" or "x y"); a reference gives its id.
     */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        MainEntityType type = Definitions.type(entity);
        Map<String, String> select = new LinkedHashMap<>();
        for (String f : (selectFields == null || selectFields.isBlank() ? "id" : selectFields).split(",")) {
            // "name as n" and "name n" both split to name and n, so the row column is n and the
            // path read is name.
            String[] parts = f.trim().split("\\s+(as\\s+)?");
            if (!parts[0].isEmpty()) {
                select.put(parts.length > 1 ? parts[parts.length - 1] : parts[0], parts[0]);
            }
        }
        List<String> orders = new ArrayList<>();
        if (orderBy != null && !orderBy.isBlank()) {
            for (String o : orderBy.split(",")) {
                orders.add(o.trim());
            }
        }
        List<String> fields = new ArrayList<>(select.values());
        for (QFilter f : nonNull(filters)) {
            fields.addAll(f.getFields());
        }
        for (String o : orders) {
            fields.add(o.split("\\s+")[0]);
        }
        DynamicObjectType rowType = new DynamicObjectType(entity);
        for (String name : select.keySet()) {
            rowType.registerProperty(new DynamicSimpleProperty(name, Object.class, null));
        }
        List<Object[]> rows = new ArrayList<>();
        for (Object o : load(type, allIds(type).toArray())) {
            for (Function<String, Object> ctx : contexts((DynamicObject) o, fields)) {
                if (passes(filters, ctx)) {
                    Object[] keys = new Object[orders.size()];
                    for (int i = 0; i < keys.length; i++) {
                        keys[i] = ctx.apply(orders.get(i).split("\\s+")[0]);
                    }
                    DynamicObject row = new DynamicObject(rowType);
                    for (Map.Entry<String, String> s : select.entrySet()) {
                        row.putRaw(s.getKey(), plain(ctx.apply(s.getValue())));
                    }
                    rows.add(new Object[]{row, keys});
                }
            }
        }
        // Sorting from the last order key to the first relies on List.sort being stable, so the
        // first key ends up primary and later keys break its ties.
        for (int i = orders.size() - 1; i >= 0; i--) {
            final int k = i;
            boolean desc = orders.get(i).toLowerCase().endsWith(" desc");
            Comparator<Object[]> c = (a, b) -> compare(((Object[]) a[1])[k], ((Object[]) b[1])[k]);
            rows.sort(desc ? c.reversed() : c);
        }
        DynamicObjectCollection out = new DynamicObjectCollection(rowType, null);
        for (Object[] r : rows) {
            if (top > 0 && out.size() >= top) {
                break;
            }
            out.add((DynamicObject) r[0]);
        }
        return out;
    }

    private static List<QFilter> nonNull(QFilter[] filters) {
        List<QFilter> list = new ArrayList<>();
        for (int i = 0; filters != null && i < filters.length; i++) {
            if (filters[i] != null) {
                list.add(filters[i]);
            }
        }
        return list;
    }

    private static boolean passes(QFilter[] filters, Function<String, Object> ctx) {
        for (QFilter f : nonNull(filters)) {
            if (!f.test(ctx)) {
                return false;
            }
        }
        return true;
    }

    /** The value contexts of an entity: one per row of the entries (and sub-entries) that the fields name. */
    private static List<Function<String, Object>> contexts(DynamicObject obj, List<String> fields) {
        List<Map<String, DynamicObject>> combos = new ArrayList<>();
        combos.add(new HashMap<>());
        Set<String> done = new HashSet<>();
        for (String f : fields) {
            DynamicObjectType owner = obj.getDynamicObjectType();
            String[] parts = f.split("\\.");
            String path = "";
            for (int i = 0; i < parts.length - 1; i++) {
                DynamicProperty p = owner.getProperty(parts[i]);
                if (!(p instanceof EntryProp)) {
                    break;
                }
                path = path.isEmpty() ? parts[i] : path + "." + parts[i];
                owner = ((EntryProp) p).getDynamicCollectionItemPropertyType();
                if (done.add(path)) {
                    List<Map<String, DynamicObject>> next = new ArrayList<>();
                    for (Map<String, DynamicObject> c : combos) {
                        String parentPath = path.contains(".") ? path.substring(0, path.lastIndexOf('.')) : "";
                        DynamicObject parent = parentPath.isEmpty() ? obj : c.get(parentPath);
                        List<DynamicObject> rows = parent == null ? List.of() : parent.getDynamicObjectCollection(parts[i]);
                        // An entity without rows in a named entry keeps its single context, where
                        // the entry's fields read as null, so it can still pass a filter; two rows
                        // give two contexts.
                        if (rows.isEmpty()) {
                            next.add(c);
                        }
                        for (DynamicObject r : rows) {
                            Map<String, DynamicObject> m = new HashMap<>(c);
                            m.put(path, r);
                            next.add(m);
                        }
                    }
                    combos = next;
                }
            }
        }
        List<Function<String, Object>> out = new ArrayList<>();
        for (Map<String, DynamicObject> c : combos) {
            out.add(field -> value(obj, c, field));
        }
        return out;
    }

    private static Object value(DynamicObject obj, Map<String, DynamicObject> rows, String field) {
        String[] parts = field.split("\\.");
        Object cur = obj;
        String path = "";
        for (int i = 0; i < parts.length; i++) {
            if (!(cur instanceof DynamicObject)) {
                return null;
            }
            DynamicObject d = (DynamicObject) cur;
            DynamicProperty p = d.getDynamicObjectType().getProperty(parts[i]);
            if (p instanceof EntryProp) {
                path = path.isEmpty() ? parts[i] : path + "." + parts[i];
                cur = rows.get(path);
                if (i == parts.length - 1) {
                    return cur;
                }
                continue;
            }
            if (p == null && !parts[i].endsWith("_id")) {
                return d.get(String.join(".", java.util.Arrays.copyOfRange(parts, i, parts.length)));
            }
            if (i == parts.length - 1 && p instanceof DynamicComplexProperty) {
                return ((DynamicComplexProperty) p).getRefId(d);
            }
            cur = d.get(parts[i]);
        }
        return cur;
    }

    /** A value as a query row holds it: references by id, languages by the current one. */
    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        return v;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        // A null sorts before any value in ascending order.
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    // ---------------------------------------------------------------- helpers

    private static boolean isLocal(IDataEntityProperty p) {
        return p instanceof ISimpleProperty && ((ISimpleProperty) p).isLocalizable();
    }

    private static List<IDataEntityProperty> locals(IDataEntityType type) {
        List<IDataEntityProperty> list = new ArrayList<>();
        for (IDataEntityProperty p : type.getProperties()) {
            if (isLocal(p) && !p.isDbIgnore()) {
                list.add(p);
            }
        }
        return list;
    }

    private static Map<String, Integer> columns(ResultSet rs) throws java.sql.SQLException {
        ResultSetMetaData md = rs.getMetaData();
        Map<String, Integer> cols = new HashMap<>();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            cols.put(md.getColumnLabel(i).toUpperCase(), i);
        }
        return cols;
    }

    /** A column's value as Java holds it: character and binary large objects read out. */
    public static Object fromDb(Object v, IDataEntityProperty p) throws java.sql.SQLException {
        if (v instanceof Clob) {
            Clob c = (Clob) v;
            v = c.getSubString(1, (int) c.length());
        } else if (v instanceof Blob) {
            Blob b = (Blob) v;
            v = b.getBytes(1, (int) b.length());
        }
        return v;
    }

    private static Object toDb(Object v, IDataEntityProperty p) {
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        return DB.toJdbc(v);
    }

    private static String marks(int n) {
        return String.join(",", java.util.Collections.nCopies(n, "?"));
    }
}
