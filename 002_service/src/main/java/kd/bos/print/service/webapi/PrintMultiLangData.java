/*
 * Two maps keyed by template id and then by language, in insertion order. Each setter turns null
 * into an empty map, so the getters never return null.
 */
package kd.bos.print.service.webapi;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 打印模板多语言数据：模板ID -> (语言 -> 名称)，模板ID -> (语言 -> 多语言数据)
 */
public class PrintMultiLangData {
    private Map<String, Map<String, String>> names = new LinkedHashMap<>();
    /**
     * Can hold fewer templates than names, because loadMultiLangData adds data only where it is
     * not null.
     */
    private Map<String, Map<String, String>> langData = new LinkedHashMap<>();

    public Map<String, Map<String, String>> getNames() {
        return names;
    }

    public void setNames(Map<String, Map<String, String>> names) {
        this.names = names == null ? new LinkedHashMap<>() : names;
    }

    public Map<String, Map<String, String>> getLangData() {
        return langData;
    }

    public void setLangData(Map<String, Map<String, String>> langData) {
        this.langData = langData == null ? new LinkedHashMap<>() : langData;
    }
}
