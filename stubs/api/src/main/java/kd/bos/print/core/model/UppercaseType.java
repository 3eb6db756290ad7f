/*
 * Stand-in (print engine): the kinds of upper-case amount text, each with the language code that the
 * platform's i18n service takes for it.
 */
package kd.bos.print.core.model;

public enum UppercaseType {
    ZH_UPPER("zh_CN"),
    EN_UPPER("en_US");

    private final String lang;

    UppercaseType(String lang) {
        this.lang = lang;
    }

    public String getLang() {
        return lang;
    }
}
