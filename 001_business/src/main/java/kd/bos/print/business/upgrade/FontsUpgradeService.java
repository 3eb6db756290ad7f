/*
 * Migrates fonts from bos_fontmanagement, whose font files are found through bos_attachment, into
 * the print resource table t_svc_printresource and the print font tables t_svc_printfont and
 * t_svc_printfont_l. afterExecuteSqlWithResult wraps upgrate and turns any escaping exception into
 * a failed result. For each font that has an attachment, the file is parsed as TrueType to get its
 * English family name. The resource row and font rows are then written in one transaction.
 * Per-font failures are logged and skipped, and the final log reports the total and success
 * counts.
 */
package kd.bos.print.business.upgrade;

import java.awt.Font;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FontsUpgradeService implements IUpgradeService {
    private static Log logger = LogFactory.getLog(FontsUpgradeService.class);

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        // The result level is set to warning up front; success is set to false only when upgrate
        // throws.
        result.setEl("warning");
        try {
            upgrate(result);
        } catch (Exception e) {
            // 捕获异常，设置错误信息
            result.setErrorInfo(e.getMessage());
            result.setSuccess(false);
            String errorInfo = "打印字体迁入新库出现异常";
            logger.error(errorInfo, e);
        }

        return result;
    }

    private void upgrate(final UpgradeResult result) {
        result.setLog("打印字体迁移开始执行");
        int count = 0;
        int success = 0;

        // 0.1 取基础实体表 bos_fontmanagement数据
        Map<Object, DynamicObject> fontManageMap = BusinessDataServiceHelper
                .loadFromCache("bos_fontmanagement",
                        "id,number,name,fontname,tenantid,creator,createtime,modifier,modifytime",
                        null);

        // 0.2 取附件表，数据过滤条件
        List<Object> pkIds = fontManageMap.keySet().stream().map(pkId -> String.valueOf(pkId))
                .collect(Collectors.toList());
        // count covers every font record, including those later skipped for having no attachment
        // or an unreadable file.
        count = pkIds.size();
        QFilter[] attachmentFilters = new QFilter[] {new QFilter("FInterID", "in", pkIds),
                new QFilter("FBillType", "=", "bos_fontmanagement")};
        Map<Object, DynamicObject> attachments = BusinessDataServiceHelper
                .loadFromCache("bos_attachment", attachmentFilters);

        // FInterID holds the font's pk id as text, so the map is keyed by string and lookups below
        // use String.valueOf(fontId); if two attachments share an FInterID, the later one wins.
        Map<String, DynamicObject> attachMap = new HashMap<>(16);
        for (DynamicObject item : attachments.values()) {
            // 附件表中的FInterID存的是字体管理表的pkid
            attachMap.put(item.getString("FInterID"), item);
        }

        // 1、构建要插的字体DO
        // 2、构建资源表DO
        // 3、事务内提交
        for (Map.Entry<Object, DynamicObject> entry : fontManageMap.entrySet()) {
            Object fontId = entry.getKey();
            DynamicObject fontMag = entry.getValue();

            // A font with no attachment writes nothing and is not counted as a success.
            if (!attachMap.containsKey(String.valueOf(fontId))) {
                continue;
            }

            DynamicObject attObj = attachMap.get(String.valueOf(fontId));
            String url = attObj.getString("FFileId");

            long pkId = fontMag.getLong("id");
            // A fresh resource id links the two tables: it becomes the resource row's fid and the
            // font row's frcid.
            long rcId = getLongId();
            String fontNum = null;

            // Any failure opening or parsing the file skips the font before a transaction is
            // opened, so nothing is written for it.
            try (InputStream inputStream = FileServiceFactory.getAttachmentFileService()
                    .getInputStream(url);) {
                // 取文件流，初始化Font对象，获取字体名称
                Font font = Font.createFont(Font.TRUETYPE_FONT, inputStream);
                // The English family name of the font becomes the font number (fnumber) in
                // t_svc_printfont.
                fontNum = font.getFamily(java.util.Locale.ENGLISH);
            } catch (Exception e) {
                logger.error("字体迁移失败" + fontId, e);
                continue;
            }

            // Both saves run inside this transaction scope, so a failure in saveFont also undoes
            // the resource row; close in finally always ends the scope.
            TXHandle tx = TX.required();
            try {
                // 插入两张表
                this.saveResource(rcId, pkId, attObj);
                this.saveFont(rcId, pkId, fontNum, fontMag);
                logger.info("字体迁移成功" + fontId);
                // success grows only when both tables were written without an exception.
                success++;
            } catch (Exception e) {
                tx.markRollback();
                logger.error("字体迁移异常" + fontId, e);
            } finally {
                tx.close();
            }
        }

        // 记录处理结果
        result.setLog(String.format("打印字体迁移执行完成: 总共%s条，成功%s条", count, success));

    }

    /**
     * Writes one resource row for the font file: the name and type come from the attachment, and
     * the file itself is referenced by furl, not stored in fdata.
     */
    private void saveResource(long rcId, long pkId, DynamicObject attObj) {
        String insertSql =
                "insert into t_svc_printresource(fid,filename,filetype,ftype,filesize,fprinttplid,fpowerscope,fcreatorid,fcreatetime,furl,fdata) values(?,?,?,?,?,?,?,?,?,?,?)";
        String delSql = "delete from t_svc_printresource where fid=?";
        // 插入资源表，id由数据库服务生成
        SqlParameter[] sqlParams = new SqlParameter[11];

        String name = attObj.getString("FAttachmentName");
        // The type is the text after the last dot, so "simhei.ttf" gives "ttf"; with no dot,
        // lastIndexOf returns -1, the start becomes 0, and the whole name is used.
        String fileType = name.substring(name.lastIndexOf('.') + 1);

        sqlParams[0] = new SqlParameter("fid", java.sql.Types.BIGINT, rcId);
        sqlParams[1] = new SqlParameter("filename", java.sql.Types.NVARCHAR, name);
        sqlParams[2] = new SqlParameter("filetype", java.sql.Types.VARCHAR, fileType);
        sqlParams[3] = new SqlParameter("ftype", java.sql.Types.VARCHAR, "3");
        sqlParams[4] = new SqlParameter("filesize", java.sql.Types.BIGINT, "-1");
        // fprinttplid is filled with the font's pk id, tying the resource to the migrated font
        // row.
        sqlParams[5] = new SqlParameter("fprinttplid", java.sql.Types.VARCHAR, pkId);
        sqlParams[6] = new SqlParameter("fpowerscope", java.sql.Types.VARCHAR, "4");
        sqlParams[7] = new SqlParameter("fcreatorid", java.sql.Types.BIGINT,
                attObj.getLong("fcreatemen_id"));
        sqlParams[8] = new SqlParameter("fcreatetime", java.sql.Types.DATE,
                new Date());
        sqlParams[9] = new SqlParameter("furl", java.sql.Types.VARCHAR,
                attObj.getString("FFileId"));
        sqlParams[10] = new SqlParameter("fdata", java.sql.Types.BLOB, null);

        // Deleting by rcId first keeps the insert from colliding with an existing row of that id.
        DB.execute(DBRoute.basedata, delSql, new SqlParameter[] {
                new SqlParameter("fid", java.sql.Types.BIGINT, rcId)});
        DB.execute(DBRoute.basedata, insertSql, sqlParams);
    }

    /**
     * Writes the main font row with fid and fbillno both set to the old font pk id and frcid
     * pointing to the resource row. It then replaces the font's multilingual alias rows.
     */
    private void saveFont(long rcId, long pkId, String fontNumber, DynamicObject fontMag) {
        String insertSql =
                "insert into t_svc_printfont(fid,fbillno,fnumber,fname,frcid,ftenantid,fsource,fordernum,fcreatorid,fcreatetime,fmodifierid,fmodifytime,fbillstatus,falias) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        String delSql = "delete from t_svc_printfont where fid=?";

        // The name field is a multilingual value: its zh_CN text becomes falias on the main row,
        // and every locale entry becomes one row in t_svc_printfont_l.
        ILocaleString fontLoacleName = (ILocaleString) fontMag.get("name");

        SqlParameter[] sqlParams = new SqlParameter[14];
        sqlParams[0] = new SqlParameter("fid", java.sql.Types.BIGINT, pkId);
        sqlParams[1] = new SqlParameter("fbillno", java.sql.Types.VARCHAR, pkId);
        sqlParams[2] = new SqlParameter("fnumber", java.sql.Types.VARCHAR, fontNumber);

        sqlParams[3] = new SqlParameter("fname", java.sql.Types.VARCHAR, fontMag.get("fontname"));
        sqlParams[4] = new SqlParameter("frcid", java.sql.Types.VARCHAR, rcId);
        sqlParams[5] = new SqlParameter("ftenantid", java.sql.Types.VARCHAR,
                fontMag.get("tenantid"));
        sqlParams[6] = new SqlParameter("fsource", java.sql.Types.VARCHAR, "2");
        sqlParams[7] = new SqlParameter("fordernum", java.sql.Types.VARCHAR, 100);
        sqlParams[8] = new SqlParameter("fcreatorid", java.sql.Types.BIGINT,
                fontMag.get("creator_id"));
        sqlParams[9] = new SqlParameter("fcreatetime", java.sql.Types.DATE,
                fontMag.get("createtime"));
        sqlParams[10] = new SqlParameter("fmodifierid", java.sql.Types.BIGINT,
                fontMag.get("modifier_id"));
        sqlParams[11] = new SqlParameter("fmodifytime", java.sql.Types.DATE,
                fontMag.get("modifytime"));
        sqlParams[12] = new SqlParameter("fbillstatus", java.sql.Types.VARCHAR, "B");
        sqlParams[13] = new SqlParameter("falias", java.sql.Types.VARCHAR,
                fontLoacleName.getLocaleValue_zh_CN());

        // 多语言别名
        String delSqlL = "delete from t_svc_printfont_l where fid=? ";

        String insertSqlL =
                "insert into t_svc_printfont_l(fpkid,fid,flocaleid,falias) values(?,?,?,?)";

        List<Object[]> list = new ArrayList<>(10);
        // 遍历别名多语字段值，然后插入
        for (Map.Entry<String, String> entry : fontLoacleName.entrySet()) {
            SqlParameter[] sqlParamsL = new SqlParameter[4];

            sqlParamsL[0] = new SqlParameter("fpkid", java.sql.Types.VARCHAR, genStringId());
            sqlParamsL[1] = new SqlParameter("fid", java.sql.Types.VARCHAR, pkId);
            sqlParamsL[2] = new SqlParameter("flocaleid", java.sql.Types.VARCHAR, entry.getKey());
            sqlParamsL[3] = new SqlParameter("falias", java.sql.Types.VARCHAR, entry.getValue());

            list.add(sqlParamsL);
        }

        // Because fid is the old font pk id, deleting before inserting lets a rerun replace the
        // font's rows instead of duplicating them.
        DB.execute(DBRoute.basedata, delSql, new SqlParameter[] {
                new SqlParameter("fid", java.sql.Types.BIGINT, pkId)});
        DB.execute(DBRoute.basedata, insertSql, sqlParams);

        // Alias rows are cleared by the same fid before the batch insert, so the _l table ends up
        // holding exactly the current locales.
        DB.execute(DBRoute.basedata, delSqlL, new SqlParameter[] {
                new SqlParameter("fid", java.sql.Types.BIGINT, pkId)});
        DB.executeBatch(DBRoute.basedata, insertSqlL, list);
    }

    /**
     * Resource ids come from the t_svc_printresource id generator.
     */
    private long getLongId() {
        return DB.genLongId("t_svc_printresource");
    }

    private String genStringId() {
        return DB.genStringId("t_svc_printfont_l");
    }
}
