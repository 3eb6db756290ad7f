/*
 * Stores and reads print conditions in the t_bas_printcondition table, keyed by bill id or bill
 * number, and looks up print template details for a list of template ids. Every SQL call goes
 * through the basedata route, with values bound as parameters. The single-row reads return a map
 * with the keys id, billId, billNumber, condition and priority, or an empty immutable map when no
 * row matches. Saving first checks by bill number and then either updates the existing rows or
 * inserts a new one. Template lookup classifies each id by its stored type before querying one of
 * two management forms.
 */
package kd.bos.print.business.scheme.dao;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 打印条件 数据库操作类
 */
public class PrintConditionDao {

	/**
	 * Only the first matching row is read, so if several rows share the bill id the others are
	 * ignored. A result is returned only when a row exists.
	 */
	public static Map<String, Object> getPrintConditionByBillId(String billId) {
		String selectSql = "select fid,fbillid,fbillnumber,fcondition,fpriority from t_bas_printcondition where fbillid =?";

		List<SqlParameter> params = new ArrayList<>(10);
		params.add(new SqlParameter("fbillid", Types.VARCHAR, billId));
		try(DataSet dataSet = DB.queryDataSet(PrintConditionDao.class.getName(), DBRoute.basedata, selectSql, params.toArray(new SqlParameter[0]))) {
            // The null check runs before isEmpty, so a null data set falls through to the empty
            // map.
            if (dataSet != null && !dataSet.isEmpty()) {
                Map<String, Object> result = new HashMap<>(16);
                Row row = dataSet.next();
                result.put("id", row.getLong("fid"));
                result.put("billId", row.getString("fbillid"));
                result.put("billNumber", row.getString("fbillnumber"));
                result.put("condition", row.getString("fcondition"));
                result.put("priority", row.getString("fpriority"));
                return result;
            }
		}
		return Collections.emptyMap();
	}

	/**
	 * Same mapping as the bill-id lookup, but matched on fbillnumber. Only the first matching row
	 * is used.
	 */
	public static Map<String, Object> getPrintConditionByBillNumber(String billNumber) {
		String selectSql = "select fid,fbillid,fbillnumber,fcondition,fpriority from t_bas_printcondition where fbillnumber =?";
		List<SqlParameter> params = new ArrayList<>(10);
		params.add(new SqlParameter("fbillnumber", Types.VARCHAR, billNumber));
		try(DataSet dataSet = DB.queryDataSet(PrintConditionDao.class.getName(), DBRoute.basedata, selectSql, params.toArray(new SqlParameter[0]))) {
            if (dataSet != null && !dataSet.isEmpty()) {
                Map<String, Object> result = new HashMap<>(16);
                Row row = dataSet.next();
                result.put("id", row.getLong("fid"));
                result.put("billId", row.getString("fbillid"));
                result.put("billNumber", row.getString("fbillnumber"));
                result.put("condition", row.getString("fcondition"));
                result.put("priority", row.getString("fpriority"));
                return result;
            }
			return Collections.emptyMap();
		}
	}

	/**
	 * Saves with the priority flag set to true.
	 */
	public static void savePrintCondition(String billId, String billNumber, String condition) {
		savePrintCondition(billId, billNumber, condition,true);
	}

	/**
	 * 保存的时候，如果该单据的打印条件已经存在，则直接更新该打印条件
	 * 
	 * @param billId
	 * @param billNumber
	 * @param condition
	 * @param priority
	 */
	public static void savePrintCondition(String billId, String billNumber, String condition,boolean priority) {
		// Blank or null billId, billNumber or condition returns without any database access, so
		// nothing is written.
		if (StringUtils.isBlank(billId) || StringUtils.isBlank(billNumber) || StringUtils.isBlank(condition)) {
			return;
		}
		// Existence is checked by bill number only. When a row exists, the update keeps its stored
		// fbillid, even if a different billId was passed here.
		String selectSql = "select fid from t_bas_printcondition where fbillnumber =?";
		List<SqlParameter> params = new ArrayList<>(10);
		params.add(new SqlParameter("fbillnumber", Types.VARCHAR, billNumber));
		try (DataSet dataSet = DB.queryDataSet(PrintConditionDao.class.getName(), DBRoute.basedata, selectSql,
				params.toArray(new SqlParameter[0]))) {
			if (dataSet != null && !dataSet.isEmpty()) {
				updatePrintConditionByBillNumber(billNumber, condition,priority);
			} else {
				String insertSql = "insert into t_bas_printcondition (fid,fbillid, fbillnumber, fcondition, fpriority) values(?, ?, ?, ?, ?)";
				// The new row gets a global long id. The insert writes no modify date or modifier,
				// which only the update methods set.
				long pKey = DB.genGlobalLongId();
				Object[] param = new Object[] {pKey, billId, billNumber, condition,priority};
				DB.execute(DBRoute.basedata, insertSql, param);
			}
		}
	}

	public static void updatePrintConditionByBillId(String billId, String condition) {
		updatePrintConditionByBillId(billId, condition,true);
	}

	/**
	 * Updates every row with this bill id, stamping the current time and the current user from
	 * RequestContext. If no row matches, nothing happens and no row is inserted.
	 */
	public static void updatePrintConditionByBillId(String billId, String condition,boolean priority) {
		String updateSql = "update t_bas_printcondition set fcondition =?,fmodifydate=?,fmodifierid=?, fpriority=? where fbillid=? ";
		List<SqlParameter> params = new ArrayList<>(10);
		params.add(new SqlParameter("fcondition", Types.BLOB, condition));
		params.add(new SqlParameter("fmodifydate", Types.TIMESTAMP, new Timestamp(System.currentTimeMillis())));
		params.add(new SqlParameter("fmodifierid", Types.BIGINT, RequestContext.get().getCurrUserId()));
		params.add(new SqlParameter("fpriority", Types.CHAR, priority));
		params.add(new SqlParameter("fbillid", Types.VARCHAR, billId));
		DB.update(DBRoute.basedata, updateSql, params.toArray(new SqlParameter[params.size()]));
	}

	/**
	 * Updates with the priority flag set to true.
	 */
	public static void updatePrintConditionByBillNumber(String billNumber, String condition) {
		updatePrintConditionByBillNumber(billNumber, condition,true);
	}
	/**
	 * Matches on fbillnumber, so every row with that number is overwritten with the same
	 * condition, modify stamp and priority.
	 */
	public static void updatePrintConditionByBillNumber(String billNumber, String condition,boolean priority) {
		String updateSql = "update t_bas_printcondition set fcondition =?,fmodifydate=?,fmodifierid=?,fpriority=? where fbillnumber=? ";
		List<SqlParameter> params = new ArrayList<>(10);
		params.add(new SqlParameter("fcondition", Types.BLOB, condition));
		params.add(new SqlParameter("fmodifydate", Types.TIMESTAMP, new Timestamp(System.currentTimeMillis())));
		params.add(new SqlParameter("fmodifierid", Types.BIGINT, RequestContext.get().getCurrUserId()));
		params.add(new SqlParameter("fpriority", Types.CHAR, priority));
		params.add(new SqlParameter("fbillnumber", Types.VARCHAR, billNumber));
		DB.update(DBRoute.basedata, updateSql, params.toArray(new SqlParameter[params.size()]));
	}

	/**
	 * Queries the bos_manageprinttpl form for template ids already known to be of type B.
	 */
	public static List<Map<String, Object>> getNewPrintTemplateById(List<String> ids) {
        String formNumber = "bos_manageprinttpl";
        return getPrintTemplateInfo(ids, formNumber);
    }

    /**
     * Matches records whose printtplid.id is in ids. The list holds one map per record found, so
     * ids with no record add nothing. In each map, id is the management record's own id, while
     * metaId is the template id. isDefault and enable are passed through as stored values.
     */
    private static List<Map<String, Object>> getPrintTemplateInfo(List<String> ids, String formNumber) {
        QFilter idFilter = new QFilter("printtplid.id", "in", ids);
        String selectFields = "id,isdefault,printtplid.number,printtplid.name,printtplid.id,type,enable";
        DynamicObjectCollection data = QueryServiceHelper.query(formNumber, selectFields, new QFilter[]{idFilter});
        List<Map<String, Object>> result = new ArrayList<>(data.size());
        for (DynamicObject obj : data) {
            Map<String, Object> temp = new HashMap<>(16);
            temp.put("id", obj.getLong("id"));
            temp.put("number", obj.getString("printtplid.number"));
            temp.put("name", obj.getString("printtplid.name"));
            temp.put("metaId", obj.getString("printtplid.id"));
            temp.put("isDefault", obj.get("isdefault"));
            temp.put("enable", obj.get("enable"));
            result.add(temp);
        }
        return result;
    }

	/**
	 * Null or empty ids return an empty list without a query. Otherwise each id's ftype is read
	 * from t_bas_printtplinfo to decide which form to query. Ids with no row there are dropped.
	 */
	public static List<Map<String, Object>> getPrintTemplateById(List<String> ids) {
	    if (CollectionUtils.isEmpty(ids)) {
	        return Collections.emptyList();
        }
        SqlBuilder sql = new SqlBuilder();
	    sql.append(" select fprinttplid,ftype from t_bas_printtplinfo ");
	    sql.append("  where ");
	    // The ids are copied into a fresh list before being handed to appendIn.
	    sql.appendIn("fprinttplid", new ArrayList<>(ids));

        try (DataSet dataSet = DB.queryDataSet(PrintConditionDao.class.getName(),
                DBRoute.basedata, sql)) {
            if (dataSet != null && !dataSet.isEmpty()) {
                List<String> newTplIds = new ArrayList<>(10);
                List<String> oldTplIds = new ArrayList<>(10);
                while (dataSet.hasNext()) {
                    Row row = dataSet.next();
                    String type = row.getString("ftype");
                    String tplId = row.getString("fprinttplid");
                    // Only type "B" goes to the new form, and any other value, null included, goes
                    // to the old one. For example, ids [a, b] with a typed B and b typed A send a
                    // to bos_manageprinttpl and b to bas_manageprinttpl.
                    if ("B".equals(type)) {
                        newTplIds.add(tplId);
                    } else {
                        oldTplIds.add(tplId);
                    }
                }
                // Results from the new form are added first, then those from the old form, so the
                // output order follows type, not the input order of ids.
                List<Map<String,Object>> result = new ArrayList<>(10);
                if (!CollectionUtils.isEmpty(newTplIds)) {
                    List<Map<String, Object>> newTplInfos = getNewPrintTemplateById(newTplIds);
                    if (!CollectionUtils.isEmpty(newTplInfos)) {
                        result.addAll(newTplInfos);
                    }
                }
                if (!CollectionUtils.isEmpty(oldTplIds)) {
                    List<Map<String, Object>> oldTplInfos = getPrintTemplateInfo(oldTplIds, "bas_manageprinttpl");
                    if (!CollectionUtils.isEmpty(oldTplInfos)) {
                        result.addAll(oldTplInfos);
                    }
                }
                return result;
            }
        }
		// Reached when the type lookup finds no rows.
		return Collections.emptyList();
	}
}
