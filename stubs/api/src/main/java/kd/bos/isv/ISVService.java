/*
 * Stand-in (host platform): the developer (ISV) registered for the data centre. Its id is the setting
 * "isv" (default "isv_demo"; empty: none registered), its name the setting "isv.name" (default: the id).
 */
package kd.bos.isv;

import kd.bos.host.Settings;

public class ISVService {

    public static ISVInfo getISVInfo() {
        String id = Settings.get("isv", "isv_demo").trim();
        return new ISVInfo(id, id.isEmpty() ? null : Settings.get("isv.name", id));
    }
}
