/*
 * Stand-in (print engine): reading templates and handling their languages (JSON shape and locale keys:
 * see PrintMetadata).
 *
 * Language data ("locale data") of a template is kept per language as a map
 * "<element id>.<property>" -> value (e.g. "t1.bindText" -> "=$单据.编号", "$metadata.name" -> "..."),
 * stored as JSON text in the template's language rows (t_svc_printmeta_l.fdata). The designer keeps
 * the other direction, "<element id>.<property>" -> {language: value} (a "locale value map").
 * The template's JSON holds the values of its original language ("oriLang"); when it names one, locale
 * data of that language is not merged in, so the JSON stays what counts for it.
 */
package kd.bos.print.api.metedata;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public final class MetadataUtil {

    private static final String META_TABLE = "t_svc_printmeta";

    private MetadataUtil() {
    }

    /**
     * A template from its JSON text. With a language, plain values of language-dependent properties are
     * that language's; without one (null or blank), they are the template's base language's.
     *
     * @throws IllegalArgumentException when the text is empty, no JSON object, or holds a value that does
     *         not fit its property
     */
    public static PrintMetadata parseMetadata(String json, String lang) {
        if (json == null || json.trim().isEmpty()) {
            throw new IllegalArgumentException("print template: no data");
        }
        Object parsed;
        try {
            parsed = JSON.parse(json, Feature.OrderedField);
        } catch (JSONException e) {
            throw new IllegalArgumentException("print template: data is no JSON", e);
        }
        if (!(parsed instanceof Map)) {
            throw new IllegalArgumentException("print template: data is no JSON object");
        }
        return parseMetadata((Map) parsed, lang);
    }

    /** A template from its JSON map (e.g. the designer's content); lang as for parseMetadata(String, String). */
    public static PrintMetadata parseMetadata(Map metadataMap, String lang) {
        if (metadataMap == null) {
            throw new IllegalArgumentException("print template: no data");
        }
        String readLang = lang;
        if (TemplateJson.isBlank(readLang)) {
            Object oriLang = metadataMap.get("oriLang");
            readLang = oriLang == null || TemplateJson.isBlank(oriLang.toString())
                    ? LocaleValue.currentLang() : oriLang.toString().trim();
        }
        return TemplateJson.read(metadataMap, readLang.trim());
    }

    /**
     * The stored template of an id with the texts of all its languages (rows of t_svc_printmeta and
     * t_svc_printmeta_l), or null when there is none.
     */
    public static PrintMetadata getMetadata(String tplId) {
        if (tplId == null) {
            return null;
        }
        String data = DB.query(DBRoute.basedata, "select fdata from " + META_TABLE + " where fid = ?",
                new Object[] {tplId}, rs -> rs.next() ? rs.getString(1) : null);
        if (data == null || data.trim().isEmpty()) {
            return null;
        }
        PrintMetadata metadata = parseMetadata(data, null);
        Map<String, Map<String, Object>> localeData = DB.query(DBRoute.basedata,
                "select flocaleid, fdata from " + META_TABLE + "_l where fid = ?", new Object[] {tplId}, rs -> {
                    Map<String, Map<String, Object>> byLang = new LinkedHashMap<>();
                    while (rs.next()) {
                        String localeId = rs.getString(1);
                        String localeJson = rs.getString(2);
                        if (localeId != null && localeJson != null && !localeJson.trim().isEmpty()) {
                            byLang.put(localeId.trim(), JSON.parseObject(localeJson, Feature.OrderedField));
                        }
                    }
                    return byLang;
                });
        mergeLocaleDataMap(metadata, localeData);
        return metadata;
    }

    /**
     * Puts each language's locale data (language -> {"<id>.<property>": value}) into the template (not
     * that of its original language, see above).
     */
    public static void mergeLocaleDataMap(PrintMetadata metadata, Map<String, Map<String, Object>> localeDataMap) {
        mergeLocaleData(metadata, localeDataMap, null);
    }

    /**
     * After the designer saved in curLang: the template's language-dependent properties hold the edited
     * values of curLang; the other languages' values come from the designer's locale value map
     * (key -> {language: value}, null when it has none). Each property then holds all languages.
     * Returns the locale data per language as JSON text (item1, for the language rows) and the new
     * locale value map (item2).
     */
    public static Tuple<Map<String, String>, Map<String, LocaleValue>> mergeBuildDataMap(PrintMetadata metadata,
            Map<String, Map<String, Object>> localeValueMap, String curLang) {
        Map<String, LocaleValue> values = new LinkedHashMap<>();
        Map<String, Map<String, Object>> byLang = new LinkedHashMap<>();
        for (TemplateJson.Slot slot : TemplateJson.slots(metadata)) {
            LocaleValue<Object> current = slot.get();
            if (current == null) {
                continue;
            }
            LocaleValue<Object> merged = new LocaleValue<>();
            Object previous = localeValueMap == null ? null : localeValueMap.get(slot.key);
            if (previous instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) previous).entrySet()) {
                    String lang = String.valueOf(entry.getKey());
                    Object value = TemplateJson.convert(entry.getValue(), slot.elemType(), lang);
                    if (value != null) {
                        merged.put(lang, value);
                    }
                }
            }
            for (Map.Entry<String, Object> entry : current.entrySet()) {
                // the edited language's value wins; others only fill what the map lacks
                if (entry.getValue() != null
                        && (curLang == null || curLang.equals(entry.getKey()) || !merged.containsKey(entry.getKey()))) {
                    merged.put(entry.getKey(), entry.getValue());
                }
            }
            slot.set(merged);
            values.put(slot.key, merged);
            for (Map.Entry<String, Object> entry : merged.entrySet()) {
                byLang.computeIfAbsent(entry.getKey(), k -> new LinkedHashMap<>())
                        .put(slot.key, TemplateJson.toJson(entry.getValue()));
            }
        }
        Map<String, String> localeData = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Object>> entry : byLang.entrySet()) {
            localeData.put(entry.getKey(),
                    JSON.toJSONString(entry.getValue(), SerializerFeature.DisableCircularReferenceDetect));
        }
        return new Tuple<>(localeData, values);
    }

    /**
     * Puts the locale data (language -> {"<id>.<property>": value}) into the template, keeping the values
     * it already holds for lang (and leaving out its original language's data), and returns the template's locale value map ("<id>.<property>" ->
     * values of all languages).
     */
    public static Map<String, LocaleValue> mergeMetedata(PrintMetadata metadata,
            Map<String, Map<String, Object>> localeValueMap, String lang) {
        mergeLocaleData(metadata, localeValueMap, lang);
        Map<String, LocaleValue> values = new LinkedHashMap<>();
        for (TemplateJson.Slot slot : TemplateJson.slots(metadata)) {
            LocaleValue<Object> value = slot.get();
            if (value != null) {
                values.put(slot.key, value);
            }
        }
        return values;
    }

    /** The template for the designer working in lang (see DesignerMetadata). */
    public static DesignerMetadata toDesignerMetadata(PrintMetadata metadata, String lang) {
        String designerLang = TemplateJson.isBlank(lang) ? LocaleValue.currentLang() : lang.trim();
        Map<String, Object> map = TemplateJson.write(metadata, designerLang);
        Map<String, LocaleValue> values = new LinkedHashMap<>();
        for (TemplateJson.Slot slot : TemplateJson.slots(metadata)) {
            LocaleValue<Object> value = slot.get();
            if (value != null) {
                LocaleValue<Object> copy = new LocaleValue<>();
                copy.putAll(value);
                values.put(slot.key, copy);
            }
        }
        return new DesignerMetadata(map, values);
    }

    /**
     * Merges locale data, leaving out the data of the template's original language; values the template
     * holds for keepLang (if given) stay.
     */
    private static void mergeLocaleData(PrintMetadata metadata, Map<String, Map<String, Object>> localeData,
            String keepLang) {
        if (metadata == null || localeData == null || localeData.isEmpty()) {
            return;
        }
        String oriLang = TemplateJson.isBlank(metadata.getOriLang()) ? null : metadata.getOriLang().trim();
        Map<String, TemplateJson.Slot> slots = new HashMap<>();
        for (TemplateJson.Slot slot : TemplateJson.slots(metadata)) {
            slots.put(slot.key, slot);
        }
        for (Map.Entry<String, Map<String, Object>> langEntry : localeData.entrySet()) {
            String lang = langEntry.getKey();
            if (lang == null || lang.equals(oriLang) || langEntry.getValue() == null) {
                continue;
            }
            for (Map.Entry<String, Object> entry : langEntry.getValue().entrySet()) {
                TemplateJson.Slot slot = slots.get(entry.getKey());
                if (slot == null) {
                    continue;
                }
                Object value = TemplateJson.convert(entry.getValue(), slot.elemType(), lang);
                if (value == null) {
                    continue;
                }
                LocaleValue<Object> localeValue = slot.get();
                if (localeValue == null) {
                    localeValue = new LocaleValue<>();
                    slot.set(localeValue);
                }
                if (lang.equals(keepLang) && localeValue.get(lang) != null) {
                    continue;
                }
                localeValue.put(lang, value);
            }
        }
    }
}
