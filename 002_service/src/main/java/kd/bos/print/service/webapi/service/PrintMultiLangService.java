/*
 * Reads and writes the per-language names and data of print templates kept in the print metadata
 * entity and its language table. queryTplIds groups an app's templates by form. loadMultiLangData
 * and getMultiLangFile both read the language rows through queryLangRows. applyMultiLangData
 * writes them back under one transaction handle, updates the template-management name and evicts
 * the template from the entity cache. getMultiLangFile marshals each language row with JAXB into
 * an XML file named after the template number and language.
 */
package kd.bos.print.service.webapi.service;

import java.io.StringWriter;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.mservice.print.param.PrintDeployFile;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.print.business.metedata.bean.PrintMetaLangXml;
import kd.bos.print.service.webapi.PrintMultiLangData;
import kd.bos.print.service.webapi.PrintMultiLangParam;
import kd.bos.print.service.webapi.PrintTplInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.svc.util.print.UpdateLocalNameUtil;

/**
 * 打印模板多语言服务：按应用列出模板，读取、应用模板的多语言名称及数据，生成可部署的多语言文件（.prtx）
 */
public class PrintMultiLangService {

    /**
     * The entity is queried through the ORM helpers. The next two constants are its main and
     * language tables, which are used directly in SQL and for the cache.
     */
    private static final String PRINT_META = "bos_print_meta";
    private static final String PRINT_META_TABLE = "t_svc_printmeta";
    private static final String PRINT_META_TABLE_L = "t_svc_printmeta_l";
    /**
     * The template-management entity and its language table. A management row points at a template
     * through printtplid.
     */
    private static final String MANAGE_TPL = "bos_manageprinttpl";
    private static final String MANAGE_TPL_TABLE_L = "t_bas_printtplinfo_l";

    /**
     * 应用的模板，按业务对象分组
     */
    public Map<String, List<PrintTplInfo>> queryTplIds(String appId) {
        // LinkedHashMap keeps form ids in the order their first template appears, and the query
        // sorts by number. For example, A01 (form f1), A02 (f2) and A03 (f1) give f1 -> [A01, A03]
        // and f2 -> [A02].
        Map<String, List<PrintTplInfo>> formId2Tpls = new LinkedHashMap<>();
        for (DynamicObject tpl : QueryServiceHelper.query(PRINT_META, "id,number,name,formid",
                new QFilter[] {new QFilter("bizappid", "=", appId)}, "number")) {
            PrintTplInfo info = new PrintTplInfo();
            info.setId(tpl.getString("id"));
            info.setNumber(tpl.getString("number"));
            info.setName(tpl.getString("name"));
            // A template whose formid is null is grouped under the null key, which LinkedHashMap
            // allows.
            formId2Tpls.computeIfAbsent(tpl.getString("formid"), k -> new ArrayList<>()).add(info);
        }
        return formId2Tpls;
    }

    /**
     * 模板各语言的名称及多语言数据
     */
    public PrintMultiLangData loadMultiLangData(PrintMultiLangParam param) {
        PrintMultiLangData langData = new PrintMultiLangData();
        // A null id list throws NullPointerException here. A template with no language rows gets
        // no entry in either map.
        for (String tplId : param.getTplIds()) {
            for (String[] row : queryLangRows(tplId)) {
                // Example: rows (en_US, Title, null) and (zh_CN, 标题, x) give names {en_US=Title,
                // zh_CN=标题} and langData {zh_CN=x}.
                langData.getNames().computeIfAbsent(tplId, k -> new LinkedHashMap<>()).put(row[0], row[1]);
                if (row[2] != null) {
                    langData.getLangData().computeIfAbsent(tplId, k -> new LinkedHashMap<>()).put(row[0], row[2]);
                }
            }
        }
        return langData;
    }

    /**
     * 把多语言名称及数据写入模板（及模板管理的名称）
     */
    public void applyMultiLangData(PrintMultiLangData param) {
        // The ids of both maps are merged, names first, so a template that has only data is still
        // written. Duplicate ids collapse in the set.
        Set<String> tplIds = new LinkedHashSet<>(param.getNames().keySet());
        tplIds.addAll(param.getLangData().keySet());
        // One handle spans the whole loop, so all templates are written under a single transaction
        // handle that closes when the loop ends or throws.
        try (TXHandle tx = TX.required()) {
            for (String tplId : tplIds) {
                // Each id is checked before any write for it. An unknown id stops the loop with a
                // localized KDBizException naming the id, after earlier ids were already written
                // in this handle.
                if (!QueryServiceHelper.exists(PRINT_META, tplId)) {
                    throw new KDBizException(String.format(ResManager.loadKDString("打印模板不存在，tplId=%s",
                        "PrintMultiLangService_0", "bos-print-service"), tplId));
                }
                // names is null when the id came only from the data map. updateLocaleData receives
                // it as given, but the management-name update below is then skipped.
                Map<String, String> names = param.getNames().get(tplId);
                UpdateLocalNameUtil.updateLocaleData(tplId, Types.VARCHAR, names, param.getLangData().get(tplId),
                    PRINT_META_TABLE_L);
                // Finds the management row for this template by printtplid. When there is none,
                // only the template's own language table is updated.
                DynamicObject manageTpl = BusinessDataServiceHelper.loadSingleFromCache(MANAGE_TPL, "id",
                    new QFilter[] {new QFilter("printtplid", "=", tplId)});
                if (manageTpl != null && names != null) {
                    // The management row's primary key is bound as BIGINT, while the template id
                    // above is bound as VARCHAR.
                    UpdateLocalNameUtil.updateLocaleName(manageTpl.getPkValue(), Types.BIGINT, names, MANAGE_TPL_TABLE_L);
                }
                // Evicts the cached template entity by id, so a later load does not return the
                // copy cached before these updates.
                new DataEntityCacheManager(PRINT_META_TABLE).removeByPrimaryKey(new Object[] {tplId});
            }
        }
    }

    /**
     * 模板各语言的多语言部署文件（与模板导出的.prtx文件相同）
     */
    public List<PrintDeployFile> getMultiLangFile(PrintMultiLangParam param) throws JAXBException {
        List<PrintDeployFile> files = new ArrayList<>();
        // One marshaller is built per call and reused for every template and language. It stays
        // local to this call.
        Marshaller marshaller = JAXBContext.newInstance(PrintMetaLangXml.class).createMarshaller();
        for (String tplId : param.getTplIds()) {
            // The number is read straight from the main table. A missing template is skipped
            // silently here, whereas applyMultiLangData throws for one.
            String number = DB.query(DBRoute.basedata, "select fnumber from " + PRINT_META_TABLE + " where fid = ?",
                new Object[] {tplId}, rs -> rs.next() ? rs.getString(1) : null);
            if (number == null) {
                continue;
            }
            // One file per language row: a template with N rows yields N files, and one with no
            // rows yields none.
            for (String[] row : queryLangRows(tplId)) {
                PrintMetaLangXml langXml = new PrintMetaLangXml();
                langXml.setId(tplId);
                langXml.setNumber(number);
                langXml.setLocalId(row[0]);
                langXml.setName(row[1]);
                langXml.setData(row[2]);
                StringWriter writer = new StringWriter();
                marshaller.marshal(langXml, writer);
                PrintDeployFile file = new PrintDeployFile();
                // For example, number PT001 and locale zh_CN give the file name PT001.zh_CN.prtx.
                file.setFileName(number + "." + row[0] + ".prtx");
                file.setContent(writer.toString());
                files.add(file);
            }
        }
        return files;
    }

    /**
     * Returns the template's language rows ordered by locale id, each as [locale id, name, data].
     * All three are read as strings and any may be null. The list is empty, not null, when no rows
     * exist.
     */
    private List<String[]> queryLangRows(String tplId) {
        return DB.query(DBRoute.basedata,
            "select flocaleid, fname, fdata from " + PRINT_META_TABLE_L + " where fid = ? order by flocaleid",
            new Object[] {tplId}, rs -> {
                List<String[]> rows = new ArrayList<>();
                while (rs.next()) {
                    rows.add(new String[] {rs.getString(1), rs.getString(2), rs.getString(3)});
                }
                return rows;
            });
    }
}
