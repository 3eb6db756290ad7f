/* Stand-in (host platform): ids, numbers and design metadata of forms and entities, from the design tables and the definitions. */
package kd.bos.metadata.dao;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.host.orm.Definitions;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.form.DesignFormMeta;

/**
 * A form or entity is known by a row of t_meta_formdesign / t_meta_entitydesign (fid, fnumber, ...) or,
 * without a row, by its definition (kd.bos.host.orm.Definitions): the number is the definition's id,
 * the design id its "metaId", else its id in capitals without underscores ("demo_bill" -> "DEMOBILL").
 * A form and its entity share the id: a row of either table counts for both. Rows come first.
 */
public class MetadataDao {

    /** The design id of the form or entity with this number (its category's table first), or null. */
    public static String getIdByNumber(String number, MetaCategory category) {
        if (number == null) {
            return null;
        }
        String[] tables = category == MetaCategory.Entity ? new String[]{"t_meta_entitydesign", "t_meta_formdesign"}
                : new String[]{"t_meta_formdesign", "t_meta_entitydesign"};
        for (String table : tables) {
            String id = DB.query(DBRoute.meta, "select fid from " + table + " where fnumber = ?", new Object[]{number},
                    rs -> rs.next() ? rs.getString(1) : null);
            if (id != null) {
                return id;
            }
        }
        return Definitions.exists(number) ? MetadataReader.designId(Definitions.get(number)) : null;
    }

    /** The number of the form or entity with this design id, or null. */
    public static String getNumberById(String id) {
        if (id == null) {
            return null;
        }
        for (String table : new String[]{"t_meta_formdesign", "t_meta_entitydesign"}) {
            String number = DB.query(DBRoute.meta, "select fnumber from " + table + " where fid = ?", new Object[]{id},
                    rs -> rs.next() ? rs.getString(1) : null);
            if (number != null) {
                return number;
            }
        }
        JSONObject def = MetadataReader.definitionById(id);
        return def == null ? null : def.getString("id");
    }

    /** The design metadata with this id: a FormMetadata (a PrintMetadata for model type "PrintModel") or an EntityMetadata; null if unknown. */
    public static Object readMeta(String id, MetaCategory category) {
        return new MetadataReader(false).readMeta(id, OrmUtils.getDataEntityType(
                category == MetaCategory.Entity ? DesignEntityMeta.class : DesignFormMeta.class), true);
    }

    /** The metadata the runtime works with: the same as readMeta. */
    public static Object readRuntimeMeta(String id, MetaCategory category) {
        return readMeta(id, category);
    }
}
