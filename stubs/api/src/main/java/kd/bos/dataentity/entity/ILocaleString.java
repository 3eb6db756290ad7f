/* Stand-in (host platform): a text in several languages, keyed by language code ("zh_CN", "en_US", ...). */
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {
    /** The text in the current language, else in Simplified Chinese, else any. */
    String getLocaleValue();

    void setLocaleValue(String value);

    String getLocaleValue_zh_CN();

    void setLocaleValue_zh_CN(String value);

    String getLocaleValue_en();

    void setLocaleValue_en(String value);

    String getLocaleValue_zh_TW();

    void setLocaleValue_zh_TW(String value);
}
