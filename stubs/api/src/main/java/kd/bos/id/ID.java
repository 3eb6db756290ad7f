/* Stand-in (host platform): unique ids, from the same source as the database's. */
package kd.bos.id;

import kd.bos.db.DB;

public class ID {

    public static String genStringId() {
        return DB.genStringId();
    }
}
