/* Stand-in (print engine): the print languages by code ("zh_CN", "en_US", "zh_TW") with their locales. */
package kd.bos.print.core.ctrl.reportone.r1.print.engine.data;

import java.util.Locale;

public enum Language {
    zh_CN(Locale.SIMPLIFIED_CHINESE),
    en_US(Locale.US),
    zh_TW(Locale.TRADITIONAL_CHINESE);

    private final Locale locale;

    Language(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    /** The language of a code such as "zh_CN" (case of the letters ignored), or null when unknown. */
    public static Language getLanguage(String code) {
        if (code == null) {
            return null;
        }
        for (Language language : values()) {
            if (language.name().equalsIgnoreCase(code.trim())) {
                return language;
            }
        }
        return null;
    }
}
