/*
 * Migrates print templates after an upgrade SQL file runs. It deletes existing type-A rows from
 * t_svc_printmeta and its localized table, marks every non-B row of t_bas_printtplinfo as type A,
 * then copies every PrintModel form design from the meta database into t_svc_printmeta and
 * t_svc_printmeta_L. Templates are inserted in batches of 500; a batch that fails is rolled back
 * and retried in batches of 100, then 10, then 1, and a lone failing template goes to handErrTpl.
 * The counters and the error list are instance state, reset at the start of each run and
 * summarised into the result's error info.
 */
package kd.bos.print.business.upgrade;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

public class UpgradeOldTplService implements IUpgradeService {

	private static Log logger = LogFactory.getLog(UpgradeOldTplService.class);

	/**
	 * Number of templates found and number that finally failed; errList holds one message per
	 * failure and gets the summary line put in front at the end.
	 */
	private int totalSum;
	private int errSum;
	private List<String> errList;

	@Override
	public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // Any exception from the migration is caught here, so the result carries its message with
        // success set to false instead of the exception propagating.
        UpgradeResult result = new UpgradeResult();
        result.setEl("warning");
        try {
            upgrate(result);
        } catch (Exception e) {
            result.setErrorInfo(e.getMessage());
            result.setSuccess(false);
            String errorInfo = "模版迁移失败";
            logger.error(errorInfo, e);
        }
        return result;
	}

	private void upgrate(UpgradeResult result) {
		// Resets the shared counters first so each run reports only its own templates.
		totalSum = 0;
		errSum = 0;
		errList = new ArrayList<>();

		// 删除A类型模版
		String delSql = "delete from t_svc_printmeta where ftype='A' ";
		// The localized rows are deleted first because their subquery finds parents by ftype='A';
		// deleting the parent rows first would leave the localized rows behind.
		String delLSql = "delete from t_svc_printmeta_l where fid in(select fid from t_svc_printmeta where ftype='A'  )";
		// Both deletes share one transaction, so they commit or roll back together.
		try(TXHandle tx = TX.required();) {
			DB.execute(DBRoute.basedata, delLSql, null);
			DB.execute(DBRoute.basedata, delSql, null);
		} 

		// 将非B类型模版的ftype更新成A
		String updateSql = "update t_bas_printtplinfo set ftype='A' where ftype <> 'B'";
		// This update runs outside that transaction; under SQL comparison rules, rows whose ftype
		// is null do not match <> and keep their value.
		DB.execute(DBRoute.basedata, updateSql, null);

        // 获得所有打印模版
        List<String> pkList = getAllPkIds();
        totalSum = pkList.size();
        // 每次读取500个模版
        transOldTpl(pkList, 500);

        // Clears cached t_svc_printmeta entities so later reads see the newly inserted rows.
        DataEntityCacheManager cacheManager = new DataEntityCacheManager("t_svc_printmeta");
        cacheManager.removeByDt();
        
        // Example: 1200 templates with 2 final failures put "总计(1200),失败（2)" first, followed by
        // the two failure messages, all joined with a semicolon and a newline.
        errList.add(0, String.format("模版迁移完成,总计(%s),失败（%s)", totalSum, errSum));
        String lastMsg = StringUtils.join(errList.toArray(), ";\n");
        result.setErrorInfo(lastMsg);
        logger.info(lastMsg);
	}

	/**
     * @Title transOldTpl
     * @Description 迁移,每batchCount个模版一组
     * @param pkList 模版集合
     * @param batchCount 每批次迁移的模版数量
     */
    private void transOldTpl(List<String> pkList, int batchCount) {
        // A batch is flushed only when the next id arrives and the list is already full, so every
        // call gets exactly batchCount ids except the last. Example: 1200 ids with batchCount 500
        // give calls with 500, 500 and 200 ids; an empty pkList makes no call.
        List<String> queryPks = new ArrayList<>();
        for (String pk : pkList) {
            if (queryPks.size() < batchCount) {
                queryPks.add(pk);
                continue;
            }
            transOldTpl(queryPks);
            queryPks.clear();
            queryPks.add(pk);
        }
        // Sends the remaining partial batch.
        if (!queryPks.isEmpty()) {
            transOldTpl(queryPks);
            queryPks.clear();
        }
    }

    /**
     * @Title transOldTpl
     * @Description 迁移
     * @param pkIds 模版集合
     */
    private void transOldTpl(List<String> pkIds) {
        // The left join to the entity design supplies the bill form number; a form with no
        // matching entity design gets a null fbillformid.
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append(
                "select F.fid,F.fnumber,F.fmodifierid,F.fcreatedate,F.fmodifydate,F.fbizappid,F.fisv,E.fnumber fbillformid from t_meta_formdesign F left join t_meta_entitydesign E on F.fentityid=E.fid where ");
        sqlBuilder.appendIn("F.fid", pkIds.toArray());
        // The last four columns are fixed literals: ftype 'A', fstatus 'B', fenable '1', fversion
        // '1'.
        String insertSql = "insert into t_svc_printmeta(fid,fmasterid,fnumber,fname,fbillformid,fcreatorid,fcreatetime,fmodifierid,fmodifytime,fbizappid,ftpltype,ftype,fstatus,fenable,fversion) "
                + "values(?,?,?,?,?,?,?,?,?,?,?,'A','B','1','1') ";

        List<Object[]> insertSqlParams = DB.query(DBRoute.meta, sqlBuilder, rSet -> {
            List<Object[]> list = new ArrayList<>(10);
            while (rSet.next()) {
                // The modifier id is used as both creator and modifier. A blank value stays 0,
                // "123" becomes 123, and an unparsable value such as "abc" falls back to 0 with a
                // log entry.
                long modifyid = 0;
                Object modifierId = rSet.getObject("fmodifierid");
                if (!StringUtils.isBlank(modifierId)) {
                    try {
                        modifyid = Long.parseLong(modifierId.toString());
                    } catch (Exception e1) {
                        modifyid = 0;
                        logger.info("修改人转换为Long失败：", e1);
                    }
                }
                // The order of the eleven parameters must match the placeholders in insertSql;
                // handErrTpl reads index 0 as the id and index 2 as the number.
                SqlParameter[] sqlParams = new SqlParameter[11];
                sqlParams[0] = new SqlParameter("fid", Types.VARCHAR, rSet.getString("fid"));
                sqlParams[1] = new SqlParameter("fmasterid", Types.VARCHAR, rSet.getString("fid"));
                sqlParams[2] = new SqlParameter("fnumber", Types.VARCHAR, rSet.getString("fnumber"));
                // The main row gets a single-space name; the per-locale names are copied into
                // t_svc_printmeta_L below.
                sqlParams[3] = new SqlParameter("fname", Types.VARCHAR, " ");
                sqlParams[4] = new SqlParameter("fbillformid", Types.VARCHAR, rSet.getString("fbillformid"));
                sqlParams[5] = new SqlParameter("fcreatorid", Types.BIGINT, modifyid);
                sqlParams[6] = new SqlParameter("fcreatetime", Types.TIMESTAMP, rSet.getTimestamp("fcreatedate"));
                sqlParams[7] = new SqlParameter("fmodifierid", Types.BIGINT, modifyid);
                sqlParams[8] = new SqlParameter("fmodifytime", Types.TIMESTAMP, rSet.getTimestamp("fmodifydate"));
                sqlParams[9] = new SqlParameter("fbizappid", Types.VARCHAR, rSet.getString("fbizappid"));
                // ftpltype is "1" when fisv equals that literal ignoring case, and "0" otherwise.
                String ftpltype = StringUtils.equalsIgnoreCase(rSet.getString("fisv"), "kingdee") ? "1" : "0";
                sqlParams[10] = new SqlParameter("ftpltype", Types.VARCHAR, ftpltype);
                list.add(sqlParams);
            }
            return list;
        });

        SqlBuilder sqlBuilderL = new SqlBuilder();
        sqlBuilderL.append(
                "select fpkid,fid,flocaleid,fname from t_meta_formdesign_l where ");
        sqlBuilderL.appendIn("fid", pkIds.toArray());
        String insertSqlL = "insert into t_svc_printmeta_L(FPKID,FID,FLOCALEID,FNAME) "
                + "values(?,?,?,?)";

        List<Object[]> insertSqlParamsL = DB.query(DBRoute.meta, sqlBuilderL, rSet -> {
            List<Object[]> list = new ArrayList<>(4);
            while (rSet.next()) {
                SqlParameter[] sqlParams = new SqlParameter[4];
                // Each localized row gets a newly generated primary key instead of the source
                // fpkid, while fid keeps it linked to its template.
                sqlParams[0] = new SqlParameter("fpkid", Types.VARCHAR, DB.genStringId("t_meta_formdesign_l"));
                sqlParams[1] = new SqlParameter("fid", Types.VARCHAR, rSet.getString("fid"));
                sqlParams[2] = new SqlParameter("flocaleid", Types.VARCHAR, rSet.getString("flocaleid"));
                sqlParams[3] = new SqlParameter("fname", Types.VARCHAR, rSet.getString("fname"));
                list.add(sqlParams);
            }
            return list;
        });
        
        // On failure both inserts of this batch are rolled back together, and the exception is
        // kept so the retry starts only after this transaction handle is closed.
        Exception ex = null;
        TXHandle tx = TX.required();
        try {
            DB.executeBatch(DBRoute.base, insertSql, insertSqlParams);
            // The localized insert is skipped when the templates have no locale rows.
            if (insertSqlParamsL.size() > 0) {
                DB.executeBatch(DBRoute.base, insertSqlL, insertSqlParamsL);
            }
        } catch (Exception e) {
        	logger.error(e);
            ex = e;
            tx.markRollback();
        }finally{
        	tx.close();
        }
        // A failed batch is split and retried. Example: a failing batch of 500 is retried as five
        // batches of 100; a failing 100 becomes batches of 10, a failing 10 becomes single
        // templates, and a failing single template goes to handErrTpl.
        if(ex != null){
        	int size = pkIds.size();
        	// 本次执行一个模版出现错误，单独处理该模版
        	if(size == 1){
        		// With a single pk, the first insert row is taken as that template's row, together
        		// with all of its locale rows.
        		handErrTpl(insertSqlParams.get(0), insertSqlParamsL, ex);
			}
        	//本次执行大于100个模版出现错误，每批次执行100个模版
        	else if(size > 100){
        		transOldTpl(pkIds, 100);
			}
        	//本次执行大于10个小于等于100个模版出现错误，每批次执行10个模版
        	else if(size > 10){
        		transOldTpl(pkIds, 10);
			}
        	//本次执行大于1个小于等于10个模版出现错误，每批次执行1个模版
        	else{
        		transOldTpl(pkIds, 1);
			}
        }
    }

    private void handErrTpl(Object[] insertSqlParams, List<Object[]> insertSqlParamsL, Exception ex){
    	// Only a KDException whose error code is bos.sQLDuplicateKey is retried, after "(old)" is
    	// appended to the number parameter, so a template numbered "T01" is reinserted as
    	// "T01(old)". Any other error is counted and recorded without a retry.
    	boolean handFlag = false;
    	if (ex instanceof kd.bos.exception.KDException) {
            KDException kdException = (KDException) ex;
            ErrorCode errorCode = kdException.getErrorCode();
            //主键重复，对模版编码加上"(old)"标记后重新保存
            if("bos.sQLDuplicateKey".equals(errorCode.getCode())){
            	 SqlParameter insertSqlParam = (SqlParameter)insertSqlParams[2];
            	 insertSqlParam.setValue(insertSqlParam.getValue() + "(old)");
            	 handFlag = true;
            }
        } 
    	if(!handFlag){
    		String msg = String.format("内码【%s】,编号【%s】模版迁移失败,错误原因：%s", insertSqlParams[0], insertSqlParams[2], ex.getMessage());
            errSum++;
            errList.add(msg);
            return ;
    	}
    	// The retry reuses the same statements and the edited parameters; a second failure is
    	// rolled back, counted and recorded with its message.
    	String insertSql = "insert into t_svc_printmeta(fid,fmasterid,fnumber,fname,fbillformid,fcreatorid,fcreatetime,fmodifierid,fmodifytime,fbizappid,ftpltype,ftype,fstatus,fenable,fversion) "
                + "values(?,?,?,?,?,?,?,?,?,?,?,'A','B','1','1') ";
    	 String insertSqlL = "insert into t_svc_printmeta_L(FPKID,FID,FLOCALEID,FNAME) "
                 + "values(?,?,?,?)";
    	 TXHandle tx = TX.required();
         try{
             DB.execute(DBRoute.base, insertSql, insertSqlParams);
             if(insertSqlParamsL.size() > 0){
                 DB.executeBatch(DBRoute.base, insertSqlL, insertSqlParamsL);
             }
         }catch(Exception e){
             tx.markRollback();
    		 String msg = String.format("内码【%s】,编号【%s】模版迁移失败,错误原因：%s", insertSqlParams[0], insertSqlParams[2], e.getMessage());
             errSum++;
             errList.add(msg);
             logger.error(msg, e);
         }finally{
			if (tx != null) {
				tx.close();
			}
         }
    }

    /**
     * @Title getAllPkIds
     * @Description 查询所有打印模版
     * @return java.util.List<java.lang.String>
     */
    private List<String> getAllPkIds() {
        // Only form designs of model type PrintModel count as templates; their ids drive the whole
        // migration and set totalSum.
        String selectSql = "select fid from t_meta_formdesign where fmodeltype='PrintModel' ";

        return DB.query(DBRoute.meta, selectSql, rSet -> {
            List<String> list = new ArrayList<>(10);
            while (rSet.next()) {
                list.add(rSet.getString(1));
            }
            return list;
        });
    }

}
