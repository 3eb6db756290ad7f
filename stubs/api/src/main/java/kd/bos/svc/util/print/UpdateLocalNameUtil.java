/*
 * Stand-in (host platform): writes the languages of a record into its "_l" table (fpkid, fid,
 * flocaleid, fname[, fdata]): per language, the row of (fid, flocaleid) gets the name (and the data)
 * given for it; a missing row is added, other columns of an existing row stay. The id is bound with
 * the given SQL type (java.sql.Types).
 */
package kd.bos.svc.util.print;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;

public class UpdateLocalNameUtil {

    public static void updateLocaleName(Object id, int idType, Map<String, String> names, String tableL) {
        updateLocaleData(id, idType, names, null, tableL);
    }

    public static void updateLocaleData(Object id, int idType, Map<String, String> names, Map<String, String> data, String tableL) {
        Set<String> langs = new LinkedHashSet<>();
        if (names != null) {
            langs.addAll(names.keySet());
        }
        if (data != null) {
            langs.addAll(data.keySet());
        }
        langs.remove("GLang");
        try (TXHandle tx = TX.required()) {
            for (String lang : langs) {
                boolean hasName = names != null && names.containsKey(lang);
                boolean hasData = data != null && data.containsKey(lang);
                SqlParameter key = new SqlParameter("fid", idType, id);
                boolean exists = DB.query(DBRoute.basedata, "select 1 from " + tableL + " where fid = ? and flocaleid = ?",
                        new Object[]{key, lang}, rs -> rs.next());
                if (exists) {
                    String set = (hasName ? "fname = ?" : "") + (hasName && hasData ? ", " : "") + (hasData ? "fdata = ?" : "");
                    Object[] params = hasName && hasData ? new Object[]{names.get(lang), data.get(lang), key, lang}
                            : new Object[]{hasName ? names.get(lang) : data.get(lang), key, lang};
                    DB.execute(DBRoute.basedata, "update " + tableL + " set " + set + " where fid = ? and flocaleid = ?", params);
                } else if (hasData) {
                    DB.execute(DBRoute.basedata, "insert into " + tableL + " (fpkid, fid, flocaleid, fname, fdata) values (?, ?, ?, ?, ?)",
                            new Object[]{DB.genStringId(tableL), key, lang, hasName ? names.get(lang) : null, data.get(lang)});
                } else {
                    DB.execute(DBRoute.basedata, "insert into " + tableL + " (fpkid, fid, flocaleid, fname) values (?, ?, ?, ?)",
                            new Object[]{DB.genStringId(tableL), key, lang, names.get(lang)});
                }
            }
        }
    }
}
