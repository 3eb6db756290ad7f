/* Stand-in (host platform): queries of the entity definitions' data: flat rows of the selected fields. */
package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.orm.Orm;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return Orm.query(entity, selectFields, filters, null, 0);
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        return Orm.query(entity, selectFields, filters, orderBy, 0);
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        return Orm.query(entity, selectFields, filters, orderBy, top);
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = Orm.query(entity, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !Orm.find(entity, filters).isEmpty();
    }

    public static boolean exists(String entity, Object pk) {
        return !Orm.find(entity, new QFilter[]{new QFilter("id", "=", pk)}).isEmpty();
    }

    /**
     * This stub ignores algoKey, which the platform passes on with the query to label the data set
     * it builds.
     */
    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection rows = Orm.query(entity, selectFields, filters, orderBy, 0);
        List<Map<String, Object>> maps = new java.util.ArrayList<>();
        for (DynamicObject row : rows) {
            Map<String, Object> m = new java.util.LinkedHashMap<>();
            row.getDynamicObjectType().getProperties().forEach(p -> m.put(p.getName(), row.get(p)));
            maps.add(m);
        }
        return DataSet.ofMaps(maps);
    }
}
