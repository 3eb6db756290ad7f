/*
 * Serializable cache entry that pairs the serialized designer model JSON (data) with the print
 * language numbers it was built for (langs). PrintControlUtils compares langs to detect language
 * changes; enableRich is kept as a string.
 */
package kd.bos.print.business.control;

import java.io.Serializable;
import java.util.List;

public class ModelInfo implements Serializable {
    private String enableRich;
    private List<String> langs;
    private String data;

    public List<String> getLangs() {
        return langs;
    }

    public void setLangs(List<String> langs) {
        this.langs = langs;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getEnableRich() {
        return enableRich;
    }

    public void setEnableRich(String enableRich) {
        this.enableRich = enableRich;
    }
}
