/*
 * Copies each old print template's number and multilingual name onto the t_bas_printtplinfo rows
 * that reference it through fprinttplid. getAllPkIdListMap splits those rows into batches of 500.
 * For each batch, upgrateNameAndNumber loads numbers from t_svc_printmeta and names from
 * t_svc_printmeta_l, updates fnumber and replaces the _l name rows in one transaction. A failing
 * batch goes to tryAgain, which reruns it in smaller pieces until single rows fail. Those failures
 * are collected in errList and reported together with a summary.
 */
package kd.bos.print.business.upgrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * 将旧打印模板的编码和名称同步到打印模板信息表
 */
public class ManagePrintTplAddNameAndNumberUpgradeService implements IUpgradeService {

    private static Log logger =
            LogFactory.getLog(ManagePrintTplAddNameAndNumberUpgradeService.class);

    /**
     * Size of the first-pass batches built by getAllPkIdListMap.
     */
    private int batchCount = 500;

    /**
     * Holds one message per single-row failure from tryAgain; upgrate later inserts the summary at
     * index 0.
     */
    private List<String> errList = new ArrayList<>(10);

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey,
                                                   String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setEl("warning");
        try {
            upgrate(result);
        } catch (Exception e) {
            // 捕获异常，设置错误信息
            result.setErrorInfo(e.getMessage());
            result.setSuccess(false);
            String errorInfo = "模版编码名称同步失败";
            logger.error(errorInfo, e);
        }

        return result;
    }

    private void upgrate(final UpgradeResult result) {
        //封装map
        List<Map<Long, String>> allPkIdListMap = getAllPkIdListMap();
        // 数据回写
        for (Map<Long, String> allPkIdMap : allPkIdListMap) {
            upgrateNameAndNumber(allPkIdMap);
        }
        // 统计总数
        int size = 0;
        for (Map<Long, String> map : allPkIdListMap) {
            size = size + map.size();
        }

        // errList.size() is read before the summary is added, so the failed count is just the
        // single-row failures.
        errList.add(0,
                String.format("模版编码名称迁移完成,总计(%s),失败（%s)", size, errList.size()));

        String lastMsg = StringUtils.join(errList.toArray(), ";\n");

        // The joined messages are set as error info on every run; success is not changed here.
        result.setErrorInfo(lastMsg);

        logger.info(lastMsg);

    }

    /**
     * 按批次同步旧模板的编码和名称
     *
     * @param allPkIdMap
     *         fid-fprinttplid
     */
    private void upgrateNameAndNumber(Map<Long, String> allPkIdMap) {
        // fPrintTplId
        Object[] fPrintTplIds = allPkIdMap.values().toArray();
        // 取旧模板的编码
        SqlBuilder sqlBuilder1 = new SqlBuilder();
        sqlBuilder1.append("select fid,fnumber from t_svc_printmeta where ");
        sqlBuilder1.appendIn("fid", fPrintTplIds);
        // printTplId-number
        List<Map<String, String>> loadNumberMapList = DB
                .query(DBRoute.basedata, sqlBuilder1, resultSet -> {
                    List<Map<String, String>> res = new ArrayList<>(10);
                    while (resultSet.next()) {
                        String fid = resultSet.getString("fid");
                        String number = resultSet.getString("fnumber");
                        Map<String, String> map = new HashMap<>(3);
                        map.put("id", fid);
                        map.put("number", number);
                        res.add(map);
                    }
                    return res;
                });
        // 取旧模版名称
        SqlBuilder sqlBuilder2 = new SqlBuilder();
        sqlBuilder2.append("select fid,flocaleid,fname from t_svc_printmeta_l where ");
        sqlBuilder2.appendIn("fid", fPrintTplIds);
        // printTplId-name
        Map<Object, LocaleString> loadNameMap = DB
                .query(DBRoute.basedata, sqlBuilder2, resultSet -> {
                    Map<Object, LocaleString> res = new HashMap<>(10);
                    while (resultSet.next()) {
                        String fid = resultSet.getString("fid");
                        String name = resultSet.getString("fname");
                        // Rows are grouped per template, so rows (7, zh_CN, A) and (7, en_US, B)
                        // become one LocaleString {zh_CN: A, en_US: B} under "7".
                        LocaleString map = res.getOrDefault(fid, new LocaleString());
                        map.put(resultSet.getString("flocaleid"), name);
                        res.put(fid, map);
                    }
                    return res;
                });

        // 迁移数据:编码名称
        if (CollectionUtils.isEmpty(loadNumberMapList)) {
            return;
        }

        // 封装编码map，多语名称map
        Map<Object, String> numberMap = new HashMap<>(16);
        Map<Object, ILocaleString> nameMap = new HashMap<>(16);
        for (Map<String, String> map : loadNumberMapList) {
            Object printTplId = map.get("id");
            String number = map.get("number");
            // 封装编码
            if (StringUtils.isNotBlank(number)) {
                numberMap.put(printTplId, number);
            }
            // 封装名称
            ILocaleString localeName = loadNameMap.get(printTplId);
            if (CollectionUtils.isEmpty(localeName)) {
                continue;
            }
            nameMap.put(printTplId, localeName);
        }

        // 数据迁移
        String updateNumberSql = "update t_bas_printtplinfo set fnumber = ? where fprinttplid=?";
        List<Object[]> numberParamsList = new ArrayList<>(10);
        for (Object fPrintTplId : fPrintTplIds) {
            if (!numberMap.containsKey(fPrintTplId)) {
                continue;
            }
            SqlParameter[] params = new SqlParameter[2];
            params[0] = new SqlParameter("fnumber", java.sql.Types.VARCHAR,
                    numberMap.getOrDefault(fPrintTplId, " "));
            params[1] = new SqlParameter("fprinttplid", java.sql.Types.VARCHAR,
                    fPrintTplId);
            numberParamsList.add(params);
        }

        // 多语模版组装
        // delete from t_bas_printtplinfo_l where fid in (?,?,?...?)
        SqlBuilder sqlBuilder = new SqlBuilder();
        // The delete covers every fid in the batch, while inserts are made only for templates with
        // names, so a row whose template has no names ends with no _l rows.
        sqlBuilder.append("delete from t_bas_printtplinfo_l where ");
        sqlBuilder.appendIn("fid", new ArrayList(allPkIdMap.keySet()));

        List<Object[]> nameParamsList = new ArrayList<>(10);
        String insertNameSql =
                "insert into t_bas_printtplinfo_l (fpkid,fid,flocaleid,fname) values (?,?,?,?)";
        for (Map.Entry<Long, String> entry : allPkIdMap.entrySet()) {
            Long id = entry.getKey();
            String printTplId = entry.getValue();
            // 存储字段
            ILocaleString localeName = nameMap.get(printTplId);

            if (CollectionUtils.isEmpty(localeName)) {
                continue;
            }
            // Each locale becomes one insert with a fresh string id, and a blank name is stored as
            // a single space.
            localeName.forEach((key, value) -> {
                String pkId = ID.genStringId();
                SqlParameter[] sqlParameters = new SqlParameter[4];
                sqlParameters[0] = new SqlParameter("fpkid", java.sql.Types.VARCHAR, pkId);
                sqlParameters[1] = new SqlParameter("fid", java.sql.Types.BIGINT, id);
                sqlParameters[2] = new SqlParameter("flocaleid", java.sql.Types.VARCHAR, key);
                sqlParameters[3] = new SqlParameter("fname", java.sql.Types.VARCHAR,
                        StringUtils.isBlank(value) ? " " : value);

                nameParamsList.add(sqlParameters);
            });
        }

        // The exception is kept so the retry starts only after the transaction scope has closed
        // and been marked for rollback.
        Exception ex = null;
        // The number update, the delete and the inserts share one transaction, so a failure
        // anywhere rolls back the whole batch.
        try (TXHandle tx = TX.required()) {
            try {
                DB.executeBatch(DBRoute.basedata, updateNumberSql, numberParamsList);
                DB.execute(DBRoute.basedata, sqlBuilder);
                if (!CollectionUtils.isEmpty(nameParamsList)) {
                    DB.executeBatch(DBRoute.basedata, insertNameSql, nameParamsList);
                }
            } catch (Exception e) {
                ex = e;
                logger.error(e);
                tx.markRollback();
            }
        }
        if (ex != null) {
            tryAgain(allPkIdMap, ex);
        }
    }

    /**
     * 假如跑任务失败，递减分批次跑
     */
    private void tryAgain(Map<Long, String> allPkIdMap, Exception e) {
        Map<Long, String> map = new LinkedHashMap<>(16);
        int count = 500;
        int size = allPkIdMap.size();
        if (size == 1) {
            String message = e.getMessage();
            errList.add(
                    String.format("tryAgain fail %s", allPkIdMap.toString()) + message);
            return;

        } else if (size > 100) {
            count = 100;

        } else if (size > 10) {
            count = 10;

        } else {
            count = 1;

        }

        // The lambda needs an effectively final copy of the chosen size.
        int finalCount = count;
        allPkIdMap.forEach((key, value) -> {
            map.put(key, value);

            // One map is refilled for each sub-batch and cleared only after upgrateNameAndNumber,
            // and any nested retry, has finished with it.
            if (map.size() >= finalCount) {
                upgrateNameAndNumber(map);
                map.clear();
            }

        });
        // 处理最后一批不足批次数量的记录
        if (!map.isEmpty()) {
            upgrateNameAndNumber(map);
        }

    }

    /**
     * 获取所有旧记录id
     */
    private List<Map<Long, String>> getAllPkIdListMap() {

        // Reads all info rows once, skips rows with a blank fprinttplid, and cuts the rest into
        // insertion-ordered batches of batchCount; the batches are collected into res from inside
        // the callback.
        List<Map<Long, String>> res = new ArrayList<>(10);

        // fid,fprinttplid
        String selectSql = "select fid,fprinttplid from t_bas_printtplinfo";

        DB.query(DBRoute.basedata, selectSql, rSet -> {
            Map<Long, String> map = new LinkedHashMap<>(10);
            while (rSet.next()) {
                Long id = rSet.getLong(1);
                String fprinttplid = rSet.getString(2);
                if (StringUtils.isBlank(fprinttplid)) {
                    continue;
                }
                // fid-fprinttplid
                map.put(id, fprinttplid);

                if (map.size() >= batchCount) {
                    // A copy is stored because the working map is cleared and reused for the next
                    // batch.
                    Map<Long, String> mapCopy = new LinkedHashMap<>(map.size());
                    mapCopy.putAll(map);
                    res.add(mapCopy);
                    map.clear();
                }

            }
            // The final partial batch is added as is, so res stays empty only when no row has a
            // template id.
            if (map.size() > 0) {
                res.add(map);
            }

            return map;
        });

        return res;

    }

}
