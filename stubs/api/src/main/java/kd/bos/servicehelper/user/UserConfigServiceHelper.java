/* Stand-in (host platform): per-user settings, a text per user and key, in the table t_sec_userconfig. */
package kd.bos.servicehelper.user;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;

public class UserConfigServiceHelper {

    public static String getSetting(long userId, String key) {
        return DB.query(DBRoute.basedata, "select fsetting from t_sec_userconfig where fuserid = ? and fkey = ?",
                new Object[]{userId, key}, rs -> rs.next() ? rs.getString(1) : null);
    }

    public static void setSetting(long userId, String key, String setting) {
        try (TXHandle tx = TX.required()) {
            DB.execute(DBRoute.basedata, "delete from t_sec_userconfig where fuserid = ? and fkey = ?", new Object[]{userId, key});
            DB.execute(DBRoute.basedata, "insert into t_sec_userconfig (fuserid, fkey, fsetting) values (?, ?, ?)",
                    new Object[]{userId, key, setting});
        }
    }
}
