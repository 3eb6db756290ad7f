/*
 * Stand-in (print engine): reads and writes print templates as JSON maps (shape: see PrintMetadata).
 * The beans' fields are the JSON properties: a field takes the value of the key of its name, converted
 * to its type; keys with no field are kept in the bean's "extras" and written back. A LocaleValue
 * property reads either a map of language codes ({"zh_CN": .., "en_US": ..}) or a plain value, which
 * then belongs to the language being read; it is written as the value of one language. Elements pick
 * their class by "type"; an unknown type reads as BaseDsControl.
 */
package kd.bos.print.api.metedata;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import kd.bos.print.api.metedata.control.BaseDsControl;
import kd.bos.print.api.metedata.control.Barcode;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.HeaderFooter;
import kd.bos.print.api.metedata.control.Image;
import kd.bos.print.api.metedata.control.Paper;
import kd.bos.print.api.metedata.control.QRCode;
import kd.bos.print.api.metedata.control.Text;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGrid;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGridCell;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGridRow;
import kd.bos.print.api.metedata.control.grid.datagrid.SubDataGrid;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGrid;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridCell;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridColumn;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridRow;

final class TemplateJson {

    /** Owner part of the locale keys of the template's own properties ("$metadata.name"). */
    static final String METADATA_OWNER = "$metadata";

    private static final String EXTRAS = "extras";
    private static final String OWN_BEANS = "kd.bos.print.api.metedata.";
    private static final Pattern LANG_CODE = Pattern.compile("[a-z]{2}_[A-Z]{2}");
    private static final Map<String, Class<? extends Control>> TYPES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    static {
        TYPES.put("Paper", Paper.class);
        TYPES.put("Text", Text.class);
        TYPES.put("Image", Image.class);
        TYPES.put("Barcode", Barcode.class);
        TYPES.put("QRCode", QRCode.class);
        TYPES.put("Header", HeaderFooter.class);
        TYPES.put("Footer", HeaderFooter.class);
        TYPES.put("LayoutGrid", LayoutGrid.class);
        TYPES.put("LayoutRow", LayoutGridRow.class);
        TYPES.put("LayoutColumn", LayoutGridColumn.class);
        TYPES.put("LayoutCell", LayoutGridCell.class);
        TYPES.put("DataGrid", DataGrid.class);
        TYPES.put("SubDataGrid", SubDataGrid.class);
        TYPES.put("DataRow", DataGridRow.class);
        TYPES.put("DataColumn", LayoutGridColumn.class);
        TYPES.put("DataCell", DataGridCell.class);
    }

    private TemplateJson() {
    }

    /** The language whose values a template's JSON holds: its "oriLang", else the current language. */
    static String baseLang(PrintMetadata metadata) {
        String oriLang = metadata.getOriLang();
        return isBlank(oriLang) ? LocaleValue.currentLang() : oriLang.trim();
    }

    // ------------------------------------------------------------------ reading

    /** A template from its JSON map; plain values of LocaleValue properties belong to lang. */
    static PrintMetadata read(Map<?, ?> map, String lang) {
        PrintMetadata metadata = new PrintMetadata();
        fill(metadata, map, lang);
        if (metadata.getPages() == null) {
            metadata.setPages(new ArrayList<>());
        }
        if (metadata.getName() == null) {
            metadata.setName(new LocaleValue<>());
        }
        Paper paper = metadata.getPaper();
        if (paper != null) {
            // the designer edits the template's code and name on the paper
            if (!isBlank(paper.getKey())) {
                metadata.setKey(paper.getKey());
            }
            if (paper.getName() != null && !paper.getName().isEmpty()) {
                LocaleValue<String> name = new LocaleValue<>();
                name.putAll(paper.getName());
                metadata.setName(name);
            }
        }
        return metadata;
    }

    private static void fill(Object bean, Map<?, ?> map, String lang) {
        List<Field> fields = fields(bean.getClass());
        Map<String, Field> byName = new HashMap<>();
        for (Field field : fields) {
            byName.put(field.getName(), field);
        }
        Map<String, Object> extras = extras(bean);
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String name = String.valueOf(entry.getKey());
            Field field = byName.get(name);
            if (field == null) {
                if (extras != null) {
                    extras.put(name, entry.getValue());
                }
                continue;
            }
            Object value;
            try {
                value = convert(entry.getValue(), field.getGenericType(), lang);
            } catch (BadValueException e) {
                throw e;
            } catch (RuntimeException e) {
                throw new BadValueException("print template: bad value of \"" + name + "\" in "
                        + bean.getClass().getSimpleName() + ": " + entry.getValue(), e);
            }
            if (value != null) {
                set(field, bean, value);
            }
        }
    }

    /** A JSON value as a value of the given type; plain values of a LocaleValue belong to lang. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object value, Type type, String lang) {
        if (value == null) {
            return null;
        }
        Class<?> raw = rawClass(type);
        if (LocaleValue.class.isAssignableFrom(raw)) {
            Type elemType = typeArg(type, 0);
            LocaleValue<Object> localeValue = new LocaleValue<>();
            if (value instanceof Map && isLangMap((Map<?, ?>) value)) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    Object v = convert(entry.getValue(), elemType, lang);
                    if (v != null) {
                        localeValue.put(String.valueOf(entry.getKey()), v);
                    }
                }
            } else {
                Object v = convert(value, elemType, lang);
                if (v != null) {
                    localeValue.put(lang, v);
                }
            }
            return localeValue;
        }
        if (Control.class.isAssignableFrom(raw)) {
            if (value instanceof Map) {
                return readControl((Map<?, ?>) value, raw, lang);
            }
            return raw.isInstance(value) ? value : null;
        }
        if (raw == Object.class) {
            return value;
        }
        if (raw == String.class) {
            if (value instanceof Map || value instanceof Collection) {
                return JSON.toJSONString(value);
            }
            return value.toString();
        }
        if (raw == Number.class) {
            return toNumber(value);
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw) || raw == Boolean.class) {
            if (value instanceof String && !(raw == Boolean.class || raw == boolean.class)) {
                value = toNumber(value);
            }
            return TypeUtils.cast(value, raw, ParserConfig.getGlobalInstance());
        }
        if (Collection.class.isAssignableFrom(raw)) {
            Collection<?> items;
            if (value instanceof Collection) {
                items = (Collection<?>) value;
            } else if (value instanceof String) {
                items = isBlank((String) value) ? Collections.emptyList() : JSON.parseArray((String) value);
            } else {
                items = Collections.singletonList(value);
            }
            Type elemType = typeArg(type, 0);
            Class<?> elemRaw = rawClass(elemType);
            boolean dropNulls = Control.class.isAssignableFrom(elemRaw) || Collection.class.isAssignableFrom(elemRaw);
            List<Object> list = new ArrayList<>(items.size());
            for (Object item : items) {
                Object converted = convert(item, elemType, lang);
                if (converted != null || !dropNulls) {
                    list.add(converted);
                }
            }
            return list;
        }
        if (Map.class.isAssignableFrom(raw)) {
            if (value instanceof Map) {
                return new LinkedHashMap<>((Map) value);
            }
            if (value instanceof String) {
                return isBlank((String) value) ? null : JSON.parseObject((String) value, Feature.OrderedField);
            }
            throw new IllegalArgumentException("not an object");
        }
        if (value instanceof Map && raw.getName().startsWith(OWN_BEANS)) {
            Object bean = newInstance(raw);
            fill(bean, (Map<?, ?>) value, lang);
            return bean;
        }
        if (raw.isInstance(value)) {
            return value;
        }
        return TypeUtils.cast(value, raw, ParserConfig.getGlobalInstance());
    }

    private static Control readControl(Map<?, ?> map, Class<?> expected, String lang) {
        Object type = map.get("type");
        Class<?> cls = type == null ? null : TYPES.get(type.toString());
        if (cls == null || !expected.isAssignableFrom(cls)) {
            cls = expected == Control.class ? BaseDsControl.class : expected;
        }
        Control control = (Control) newInstance(cls);
        fill(control, map, lang);
        return control;
    }

    private static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        // sizes may carry their unit, e.g. "20mm"
        return new BigDecimal(text.replaceAll("(mm|px|pt)$", "").trim());
    }

    private static boolean isLangMap(Map<?, ?> map) {
        if (map.isEmpty()) {
            return false;
        }
        for (Object key : map.keySet()) {
            if (key == null || !LANG_CODE.matcher(key.toString()).matches()) {
                return false;
            }
        }
        return true;
    }

    // ------------------------------------------------------------------ writing

    /** The template as a JSON map whose LocaleValue properties hold their value in lang. */
    static Map<String, Object> write(PrintMetadata metadata, String lang) {
        return writeBean(metadata, lang, baseLang(metadata));
    }

    /** A single value as JSON (beans as maps). */
    static Object toJson(Object value) {
        String lang = LocaleValue.currentLang();
        return toJson(value, lang, lang);
    }

    private static Map<String, Object> writeBean(Object bean, String lang, String baseLang) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Field field : fields(bean.getClass())) {
            Object value = toJson(get(field, bean), lang, baseLang);
            if (value != null) {
                map.put(field.getName(), value);
            }
        }
        Map<String, Object> extras = extras(bean);
        if (extras != null) {
            for (Map.Entry<String, Object> entry : extras.entrySet()) {
                map.putIfAbsent(entry.getKey(), toJson(entry.getValue(), lang, baseLang));
            }
        }
        return map;
    }

    private static Object toJson(Object value, String lang, String baseLang) {
        if (value == null) {
            return null;
        }
        if (value instanceof LocaleValue) {
            return toJson(pick((LocaleValue<?>) value, lang, baseLang), lang, baseLang);
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof Character || value instanceof Date) {
            return value;
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), toJson(entry.getValue(), lang, baseLang));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(toJson(item, lang, baseLang));
            }
            return list;
        }
        if (value instanceof PrintMetadata || value.getClass().getName().startsWith(OWN_BEANS)) {
            return writeBean(value, lang, baseLang);
        }
        return JSON.toJSON(value);
    }

    /** The value of lang, else of the base language, else the default value. */
    private static Object pick(LocaleValue<?> localeValue, String lang, String baseLang) {
        Object value = localeValue.get(lang);
        if (value == null) {
            value = localeValue.get(baseLang);
        }
        return value != null ? value : localeValue.getDefaultValue();
    }

    // ------------------------------------------------------------------ language-dependent properties

    /** A LocaleValue property of the template or of one of its elements, keyed "<owner id>.<property>". */
    static final class Slot {
        final String key;
        private final Object owner;
        private final Field field;

        private Slot(String key, Object owner, Field field) {
            this.key = key;
            this.owner = owner;
            this.field = field;
        }

        @SuppressWarnings("unchecked")
        LocaleValue<Object> get() {
            return (LocaleValue<Object>) TemplateJson.get(field, owner);
        }

        void set(LocaleValue<?> value) {
            TemplateJson.set(field, owner, value);
        }

        Type elemType() {
            return typeArg(field.getGenericType(), 0);
        }
    }

    /** All LocaleValue properties: the template's ("$metadata"), the paper's and each element's, by id. */
    static List<Slot> slots(PrintMetadata metadata) {
        List<Slot> slots = new ArrayList<>();
        addSlots(slots, METADATA_OWNER, metadata);
        if (metadata.getPaper() != null) {
            addSlots(slots, metadata.getPaper().getId(), metadata.getPaper());
        }
        if (metadata.getPages() != null) {
            for (List<Control> page : metadata.getPages()) {
                if (page == null) {
                    continue;
                }
                for (Control control : page) {
                    if (control != null) {
                        addSlots(slots, control.getId(), control);
                    }
                }
            }
        }
        return slots;
    }

    private static void addSlots(List<Slot> slots, String ownerId, Object owner) {
        if (isBlank(ownerId)) {
            return;
        }
        for (Field field : fields(owner.getClass())) {
            if (LocaleValue.class.isAssignableFrom(field.getType())) {
                slots.add(new Slot(ownerId + "." + field.getName(), owner, field));
            }
        }
    }

    // ------------------------------------------------------------------ reflection

    /** The JSON properties of a class: its fields, the superclass's first. */
    private static List<Field> fields(Class<?> cls) {
        List<Field> cached = FIELDS.get(cls);
        if (cached != null) {
            return cached;
        }
        List<Field> fields = new ArrayList<>();
        if (cls.getSuperclass() != null && cls.getSuperclass() != Object.class) {
            fields.addAll(fields(cls.getSuperclass()));
        }
        for (Field field : cls.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                    || EXTRAS.equals(field.getName())) {
                continue;
            }
            field.setAccessible(true);
            fields.add(field);
        }
        cached = Collections.unmodifiableList(fields);
        FIELDS.putIfAbsent(cls, cached);
        return cached;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> extras(Object bean) {
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(EXTRAS);
                field.setAccessible(true);
                return (Map<String, Object>) field.get(bean);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    private static Object get(Field field, Object bean) {
        try {
            return field.get(bean);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object bean, Object value) {
        try {
            field.set(bean, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object newInstance(Class<?> cls) {
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + cls.getName(), e);
        }
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return rawClass(((ParameterizedType) type).getRawType());
        }
        return Object.class;
    }

    private static Type typeArg(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (index < args.length) {
                return args[index];
            }
        }
        return Object.class;
    }

    /** A property value that does not fit its property (reported for the innermost property). */
    private static final class BadValueException extends IllegalArgumentException {
        private static final long serialVersionUID = 1L;

        BadValueException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
