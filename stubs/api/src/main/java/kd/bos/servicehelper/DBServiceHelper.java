/* Stand-in (host platform): ids for new rows. */
package kd.bos.servicehelper;

import kd.bos.db.DB;

public class DBServiceHelper {
    public static String genStringId() {
        return DB.genStringId();
    }

    public static long genGlobalLongId() {
        return DB.genGlobalLongId();
    }
}
