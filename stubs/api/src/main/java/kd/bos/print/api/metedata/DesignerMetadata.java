/*
 * Stand-in (print engine): a template as the designer client receives it - the template's JSON map
 * with every language-dependent property as its value in the designer's language (metadata), and the
 * values of all languages by "<element id>.<property>" (localeValueMap), which the designer plug-in
 * keeps until it saves.
 */
package kd.bos.print.api.metedata;

import java.util.Map;

public class DesignerMetadata {

    private final Map<String, Object> metadata;
    private final Map<String, LocaleValue> localeValueMap;

    DesignerMetadata(Map<String, Object> metadata, Map<String, LocaleValue> localeValueMap) {
        this.metadata = metadata;
        this.localeValueMap = localeValueMap;
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }

    public Map<String, LocaleValue> getLocaleValueMap() {
        return localeValueMap;
    }
}
