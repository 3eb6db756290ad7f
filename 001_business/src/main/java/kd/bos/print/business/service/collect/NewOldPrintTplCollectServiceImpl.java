/*
 * Counts the enabled print-template rows of type B and of type A in t_bas_printtplinfo. It returns
 * them as numExt5 and numExt4 inside a map of fixed reporting fields; batch collection returns
 * null.
 */
package kd.bos.print.business.service.collect;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.portal.datalog.service.IDataCollectService;

/**
 * 收集排版-普通打印的数量
 */
public class NewOldPrintTplCollectServiceImpl implements IDataCollectService {
    @Override public Map<String, Object> collectData() {
        // 构造返回值
        Map<String, Object> data = new HashMap<>(8);
        data.put("table_name", "t_bas_printtplinfo");
        data.put("department", "svc");
        data.put("business_scene", "new_old_printtpl");
        // Both counts start at 0, so a query that yields no row or a null value still reports
        // zero.
        data.put("numExt5", 0);
        data.put("numExt4", 0);

        String algoKey = this.getClass().getName() + ".query";
        String sql = "select count(1) from t_bas_printtplinfo tbp where tbp.ftype = 'B' and tbp.fenable='1' ";

        // A count query returns one row; its first column is turned into an Integer through
        // toString, and the try block closes the DataSet.
        try (DataSet ds = DB.queryDataSet(algoKey, DBRoute.basedata, sql, null);) {
            while (ds.hasNext()) {
                Row row = ds.next();
                Object num = row.get(0);
                if (num != null) {
                    data.put("numExt5", Integer.valueOf(num.toString()));
                }
            }
        }
        // The same algoKey and DataSet handling are reused; only the ftype filter changes, from B
        // to A.
        sql = "select count(1) from t_bas_printtplinfo tbp where tbp.ftype = 'A' and tbp.fenable='1' ";

        try (DataSet ds = DB.queryDataSet(algoKey, DBRoute.basedata, sql, null);) {
            while (ds.hasNext()) {
                Row row = ds.next();
                Object num = row.get(0);
                if (num != null) {
                    data.put("numExt4", Integer.valueOf(num.toString()));
                }
            }
        }
        return data;
    }

    /**
     * No batch data is collected for this scene.
     */
    @Override public List<Map<String, Object>> collectBatchData() {
        return null;
    }
}
