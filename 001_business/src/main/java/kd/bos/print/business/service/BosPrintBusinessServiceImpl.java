/*
 * Stores, reads and deletes print template resource rows in a basedata table, and forwards print,
 * preview and formula validation requests to a print service chosen by app id. saveFile reads an
 * uploaded file from the image file service and inserts one row: library templates keep their
 * bytes in a blob column, and all other templates keep only the url. saveTplResources replaces a
 * template's rows inside a transaction. doPrint and preview build or adjust a PrintWork, dispatch
 * it to the svc-print app when that app is deployed and otherwise to an app resolved from the page
 * or form, then turn failures into business exceptions. deployPrintFile parses template XML into
 * JAXB beans for an import/export service, and updatePrintCountField increments print-count fields
 * on loaded entities and saves them.
 */
package kd.bos.print.business.service;

import com.bes.mq.util.CollectionUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.property.PrintCountProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.service.DispatchServiceHelper;
import kd.bos.mservice.form.FormService;
import kd.bos.mservice.print.BosPrintBusinessService;
import kd.bos.mservice.print.BosPrintService;
import kd.bos.mservice.print.param.PrintDeployFile;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.PrintParam;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.Paper;
import kd.bos.print.api.utils.ConfigConstUtil;
import kd.bos.print.business.control.PrintControlUtils;
import kd.bos.print.business.designer.TplType;
import kd.bos.print.business.metedata.PrintMetadataUtil;
import kd.bos.print.business.metedata.bean.IPrintBaseXml;
import kd.bos.print.business.metedata.bean.LibraryMetaLangXml;
import kd.bos.print.business.metedata.bean.LibraryMetaXml;
import kd.bos.print.business.metedata.bean.PrintMetaLangXml;
import kd.bos.print.business.metedata.bean.PrintTplMetaXml;
import kd.bos.print.business.metedata.bean.ResPowerScope;
import kd.bos.print.business.metedata.bean.TplResource;
import kd.bos.print.business.metedata.service.migrate.AbstractImpExp;
import kd.bos.print.business.metedata.service.migrate.LibraryTplImpExp;
import kd.bos.print.business.metedata.service.migrate.PrintTplImpExp;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.bos.svc.acl.AclAdapter;
import kd.bos.svc.util.print.PrtTaskResult;
import kd.bos.svc.util.print.PrtTaskResultServiceHelper;
import kd.bos.url.UrlService;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * 打印模块资源文件存储、查询、删除及打印、预览、公式校验等业务服务。
 */
@SuppressWarnings({"restriction", "unchecked"})
public class BosPrintBusinessServiceImpl implements BosPrintBusinessService<PrintWork> {
    // Physical table used by the raw SQL in the save, query and delete methods. The entity name
    // below reaches the same data through ORM filters.
    private static final String PRINT_RESOURCE_TABLENAME = "t_svc_printresource";
    // Entity name that saveTplResources uses to delete and query resources through QFilter instead
    // of raw SQL.
    private static final String PRINT_RESOURCE = "bos_print_resource";
    // Resource project passed to ResManager, so localized messages are looked up in this module's
    // bundle.
    private static final String PROJECT_NAME = "bos-print-business";
    private static final String BAS_MANAGEPRINTTPL = "bas_manageprinttpl";
    // App id checked first when dispatching print and preview. When it is deployed, every such
    // call goes to it whatever the form's own app is.
    private static final String SVC_PRINT = "svc-print";
    private static final Log log = LogFactory.getLog(BosPrintBusinessServiceImpl.class);
    private static final String IDX_OUTOFRANGE_WARNING_CODE = "SYS.cts.WARNING_001";

    // Delegates to PrintControlUtils and returns the control model it reports.
    public String getDomainModel() {
        return PrintControlUtils.getControlModel();
    }

    /**
     * 保存模板资源文件，默认校验模板是否存在
     */
    public long saveFile(Map<String, Object> param) {
        // Delegates with needTplExist true. The template id must then exist as a print template or
        // a library template, and library templates get their bytes stored in the database.
        return saveFile(param, true);
    }

    // Passing needTplExist false skips the existence check. It also forces url storage even for
    // library templates, because the blob branch below needs both flags.
    public long saveFile(Map<String, Object> param, boolean needTplExist) {
        String printtplid = (String)param.get("printtplid");
        if (StringUtils.isBlank(printtplid)) {
            throw new KDBizException(ResManager.loadKDString("模板id不能为空", "BosPrintBusinessServiceImpl_0",
                PROJECT_NAME));
        }
        if (needTplExist) {
            // Ordinary print templates are checked first, and the library template entity only
            // when the id is absent there. An id found in either entity passes.
            boolean tplExist = QueryServiceHelper.exists("bos_print_meta", printtplid);
            if (!tplExist) {
                tplExist = QueryServiceHelper.exists("bos_printtpl_lbr", printtplid);
            }
            if (!tplExist) {
                throw new KDBizException(ResManager.loadKDString("模板不存在，请检查。", "BosPrintBusinessServiceImpl_3",
                    PROJECT_NAME));
            }
        }
        String fileName = (String)param.get("fileName");
        String url = (String)param.get("url");
        // The suffix is everything after the last dot. With no dot, lastIndexOf gives -1 and the
        // whole name becomes the suffix: "logo.png" gives "png", while "readme" gives "readme".
        String fileSuffix = fileName.substring(fileName.lastIndexOf('.') + 1);
        // 资源权限默认为内部文件
        ResPowerScope powerScope = ResPowerScope.POWER_INNER;
        Object paramPowerScope = param.get("powerScope");
        if (paramPowerScope != null) {
            // An unrecognised powerScope code maps to null and is rejected rather than falling
            // back to the inner-file default.
            ResPowerScope scope = ResPowerScope.getValue((String)paramPowerScope);
            if (scope == null) {
                throw new KDBizException(ResManager.loadKDString("权限范围powerScope，不符合规范。",
                    "BosPrintBusinessServiceImpl_7", PROJECT_NAME));
            }
            powerScope = scope;
        }
        // Every resource saved through this method is stored with type "0".
        String type = "0";
        int fileSize = -1;
        // The stream is opened before the try block and closed in its finally, so it is released
        // whether the insert succeeds or fails.
        InputStream inputStream = FileServiceFactory.getImageFileService().getInputStream(url);
        // A caller-supplied rcId becomes the primary key; otherwise a new id is generated for the
        // resource table.
        Long rcId = (Long)param.get("rcId");
        if (rcId == null) {
            rcId = DB.genLongId(PRINT_RESOURCE_TABLENAME);
        }
        long creator = RequestContext.get().getCurrUserId();
        // A template counts as a system template when its id exists in the library template
        // entity; see isSysTpl.
        boolean isSysTpl = isSysTpl(printtplid);
        // The second %s names the tenth column, which becomes fdata or furl depending on the
        // storage branch. This keeps ten placeholders matched with ten parameters in both cases.
        String insertSql = "insert into %s(fid,filename,filetype,ftype,filesize,fprinttplid,fpowerscope,fcreatorid,fcreatetime,%s)"
            + " values(?,?,?,?,?,?,?,?,?,?)";
        // Slots 4 and 9 are filled inside the try, because one depends on reading the stream and
        // the other on the storage branch.
        SqlParameter[] sqlParams = new SqlParameter[10];
        sqlParams[0] = new SqlParameter("fid", Types.BIGINT, rcId);
        sqlParams[1] = new SqlParameter("filename", Types.NVARCHAR, fileName);
        sqlParams[2] = new SqlParameter("filetype", Types.VARCHAR, fileSuffix);
        sqlParams[3] = new SqlParameter("ftype", Types.VARCHAR, type);
        sqlParams[5] = new SqlParameter("fprinttplid", Types.VARCHAR, printtplid);
        sqlParams[6] = new SqlParameter("fpowerscope", Types.VARCHAR, powerScope.getCode());
        sqlParams[7] = new SqlParameter("fcreatorid", Types.BIGINT, creator);
        sqlParams[8] = new SqlParameter("fcreatetime", Types.DATE, new Date());
        try {
            // The recorded size is what available() reports for the stream at this point, not a
            // count of bytes actually read.
            fileSize = inputStream.available();
            sqlParams[4] = new SqlParameter("filesize", Types.INTEGER, fileSize);
            byte[] bytes;
            // Blob storage needs both a library template and the existence check. A library
            // template saved with needTplExist false keeps only its url.
            if (isSysTpl && needTplExist) {
                // 系统模板存入Db，否则存入File
                bytes = readFile(inputStream);
                insertSql = String.format(insertSql, PRINT_RESOURCE_TABLENAME, "fdata");
                sqlParams[9] = new SqlParameter("fdata", Types.BLOB, bytes);
            } else {
                insertSql = String.format(insertSql, PRINT_RESOURCE_TABLENAME, "furl");
                sqlParams[9] = new SqlParameter("furl", Types.VARCHAR, url);
            }
            DB.execute(DBRoute.basedata, insertSql, sqlParams);
        } catch (Exception e) {
            log.error(e);
            throw new KDBizException(e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    log.error(e);
                }
            }
        }
        // Returns the id whether it was supplied or generated, so callers can later pass it to
        // getFileInfo or deleteFile.
        return rcId;
    }

    // Copies the stream to its end in 4096-byte chunks into memory. Only the byte buffer is closed
    // here; the caller still owns and closes the input stream.
    private byte[] readFile(InputStream inputStream) throws IOException {
        try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int n;
            while (-1 != (n = inputStream.read(buffer))) {
                output.write(buffer, 0, n);
            }
            return output.toByteArray();
        }
    }

    // True when the id exists in the library template entity. saveFile uses this to choose between
    // blob and url storage.
    private boolean isSysTpl(String tplId) {
        return QueryServiceHelper.exists("bos_printtpl_lbr", tplId);
    }

    /**
     * 保存模板资源：先删除模板下原有资源，已存在的资源id直接跳过
     */
    public void saveTplResources(String tplId, List<TplResource> resources) {
        // Replaces all resources of one template. Its rows are deleted first, and then each given
        // resource whose id is not still present in the table is inserted.
        if (StringUtils.isBlank(tplId)) {
            throw new KDBizException(ResManager.loadKDString("模板id不能为空", "BosPrintBusinessServiceImpl_0",
                PROJECT_NAME));
        }
        // All eleven columns are written, so both furl and fdata come from the resource as given.
        // saveFile, by contrast, writes only one of the two.
        String insertSql =
            "insert into %s(fid,filename,filetype,ftype,filesize,fprinttplid,fpowerscope,fcreatorid,fcreatetime,furl,fdata)"
                + " values(?,?,?,?,?,?,?,?,?,?,?)";
        // The template has a single %s, so format fills in only the table name.
        insertSql = String.format(insertSql, PRINT_RESOURCE_TABLENAME);
        List<Object[]> saveList = new ArrayList<>(10);
        long currUserId = RequestContext.get().getCurrUserId();
        // The delete and the batch insert both run under this handle. Any exception marks it for
        // rollback before the handle is closed in finally.
        TXHandle tx = TX.required();
        try {
            // 删除模板下原有的资源
            BusinessDataWriter.delete(PRINT_RESOURCE,
                new QFilter[] {new QFilter("printtplid", "=", tplId)});
            // Ids the query still finds after the delete are treated as existing and skipped, so
            // no insert reuses a key already in the table. For example, resources 1, 2 and 3 where
            // row 2 belongs to another template: T's rows are deleted, the query returns 2, and
            // only 1 and 3 are inserted.
            List<Long> ids = new ArrayList<>(10);
            for (TplResource resource : resources) {
                ids.add(resource.getRcId());
            }
            List<Long> existIds = new ArrayList<>(10);
            // An empty resource list skips the query. With nothing to save, the batch is skipped
            // as well, which leaves the template with no resources after the delete.
            if (!ids.isEmpty()) {
                DynamicObjectCollection data = QueryServiceHelper.query(PRINT_RESOURCE, "id",
                    new QFilter[] {new QFilter("id", "in", ids)});
                if (data != null && !data.isEmpty()) {
                    for (DynamicObject object : data) {
                        existIds.add(object.getLong("id"));
                    }
                }
            }
            for (TplResource resource : resources) {
                // contains compares Long values with equals, so boxed ids match by value rather
                // than by identity.
                if (!existIds.contains(resource.getRcId())) {
                    SqlParameter[] sqlParams = new SqlParameter[11];
                    sqlParams[0] = new SqlParameter("fid", Types.BIGINT, resource.getRcId());
                    sqlParams[1] = new SqlParameter("filename", Types.NVARCHAR, resource.getFilename());
                    sqlParams[2] = new SqlParameter("filetype", Types.VARCHAR, resource.getFiletype());
                    sqlParams[3] = new SqlParameter("ftype", Types.VARCHAR, resource.getType());
                    sqlParams[4] = new SqlParameter("filesize", Types.BIGINT, resource.getFilesize());
                    sqlParams[5] = new SqlParameter("fprinttplid", Types.VARCHAR, tplId);
                    sqlParams[6] = new SqlParameter("fpowerscope", Types.VARCHAR, resource.getPowerscope());
                    sqlParams[7] = new SqlParameter("fcreatorid", Types.BIGINT, currUserId);
                    sqlParams[8] = new SqlParameter("fcreatetime", Types.DATE, new Date());
                    sqlParams[9] = new SqlParameter("furl", Types.VARCHAR, resource.getUrl());
                    sqlParams[10] = new SqlParameter("fdata", Types.BLOB, resource.getData());
                    saveList.add(sqlParams);
                }
            }
            if (!saveList.isEmpty()) {
                DB.executeBatch(DBRoute.basedata, insertSql, saveList);
            }
        } catch (Exception e) {
            // Marking rollback undoes the earlier delete too; the original exception is then
            // rethrown unchanged.
            tx.markRollback();
            throw e;
        } finally {
            tx.close();
        }
    }

    // Reads one row by primary key into a map. When no row matches, the map is empty rather than
    // null, and deleteFile relies on that to decide whether anything exists.
    public Map<String, Object> getFileInfo(long rcId) {
        String sql =
            "select filename,filetype,ftype,filesize,furl,fprinttplid,fpowerscope,fcreatorid,fcreatetime,fdata from %s where fid=?";
        sql = String.format(sql, PRINT_RESOURCE_TABLENAME);
        return DB.query(DBRoute.basedata, sql, new Object[] {rcId}, rSet -> {
            Map<String, Object> result = new HashMap<>(16);
            // fid is the key, so at most one row is read. The "id" entry is only present when a
            // row exists.
            while (rSet.next()) {
                result.put("id", rcId);
                result.put("fileName", rSet.getString(1));
                result.put("fileType", rSet.getString(2));
                result.put("type", rSet.getString(3));
                result.put("fileSize", rSet.getInt(4));
                result.put("url", rSet.getString(5));
                result.put("printtplid", rSet.getString(6));
                result.put("powerscope", rSet.getString(7));
                // creatorid is read back as a string even though saveFile writes it as BIGINT.
                result.put("creatorid", rSet.getString(8));
                result.put("createtime", rSet.getDate(9));
                result.put("data", rSet.getBytes(10));
            }
            return result;
        });
    }

    // Static lookup for several ids that returns beans instead of maps. The ids are joined with
    // commas into the IN list, so [5, 9] gives "fid in (5,9)".
    public static List<TplResource> getFileListInfo(List<Long> rcIds) {
        String sql =
            "select filename,filetype,ftype,filesize,furl,fprinttplid,fpowerscope,fcreatorid,fcreatetime,fid,fdata from %s where fid in (%s)";
        sql = String.format(sql, PRINT_RESOURCE_TABLENAME, StringUtils.join(rcIds.toArray(),","));
        // No bind parameters are passed, because the ids are already part of the SQL text.
        return DB.query(DBRoute.basedata, sql,null, rSet -> {
            List<TplResource> list = new ArrayList<>(10);
            while (rSet.next()) {
            	TplResource resource=new TplResource();
            	resource.setFilename(rSet.getString(1));
            	resource.setFiletype(rSet.getString(2));
            	resource.setType(rSet.getString(3));
            	resource.setFilesize(rSet.getInt(4));
            	resource.setUrl(rSet.getString(5));
            	resource.setPrinttplid(rSet.getString(6));
            	resource.setPowerscope(rSet.getString(7));
            	resource.setCreatorid(rSet.getLong(8));
            	resource.setCreatetime(rSet.getDate(9));
            	resource.setRcId(rSet.getLong(10));
            	resource.setData(rSet.getBytes(11));
            	list.add(resource);
            }
            return list;
        });
    }

    // Reads the row first so its data can be returned to the caller after removal. An empty result
    // means nothing matched, and no delete statement runs.
    public Map<String, Object> deleteFile(long rcId) {
        Map<String, Object> result = getFileInfo(rcId);
        if (result == null || result.isEmpty()) {
            return result;
        }
        String sql = "delete from %s where fid=?";
        sql = String.format(sql, PRINT_RESOURCE_TABLENAME);
        SqlParameter[] sqlParams = new SqlParameter[1];
        sqlParams[0] = new SqlParameter("fid", Types.BIGINT, rcId);
        DB.execute(DBRoute.basedata, sql, sqlParams);
        return result;
    }

    /**
     * 输出pdf 返回pdf下载地址
     * 
     * @param taskList 打印任务
     * @param lang 语言
     * @return 下载地址，未找到时返回null
     */
    @Deprecated
    public String createPdfUrl(List<Object> taskList, String lang) {
        // Each element is cast to PrintTask, with nulls passed through. The page id for the whole
        // work is taken from the first task.
        List<PrintTask> tasks =
            taskList.stream().map(item -> item == null ? null : (PrintTask)item).collect(Collectors.toList());
        PrintWork printWork = new PrintWork();
        printWork.setExpType("pdf");
        printWork.setPageId(tasks.get(0).getPageId());
        printWork.setTaskList(tasks);
        // Passing a null task id lets the print service assign one. That returned id is then used
        // to fetch the stored task result.
        String taskId = doPrint(null, printWork);
        PrtTaskResult taskResult = PrtTaskResultServiceHelper.getPrtResult(taskId);
        // 打印结果附件
        List<PrtTaskResult.Attach> attachList = taskResult.getAttach();
        if (attachList != null && !attachList.isEmpty()) {
            PrtTaskResult.Attach attach = null;
            // Only the first attachment whose source equals "B", ignoring case, is used. Other
            // attachments are ignored.
            for (PrtTaskResult.Attach att : attachList) {
                // 查找来源为B的附件
                if ("B".equalsIgnoreCase(att.getSource())) {
                    attach = att;
                    break;
                }
            }
            // 未找到下载地址，直接返回null
            if (attach == null) {
                return null;
            }
            // 服务器地址
            String downloadUrl = UrlService.getDomainContextUrl() + "/api/print/download.do?taskId=%s&attachId=%s";
            downloadUrl = String.format(downloadUrl, taskId, attach.getAttachId());
            return downloadUrl;
        }
        return null;
    }

    /**
     * 全局打印
     * 
     * @return taskId
     */
    @Override
    public String doPrint(String taskId, PrintWork work) {
        // Keeps the first non-null form id among the tasks. It serves as the fallback key for user
        // settings and as the form used to resolve the app.
        List<PrintTask> tasks = work.getTaskList();
        String formId = null;
        for (PrintTask task : tasks) {
            if (formId == null) {
                formId = task.getFormId();
            }
        }
        // Global settings
        work.setHorEconomizePaper(false);
        work.setVerEconomizePaper(false);
        // Business settings 业务单据的打印设置
        String billFormId = formId;
        // 单据标识billFormId指定的billFormId
        if ((work instanceof PrintParam) && StringUtils.isNotBlank(((PrintParam)work).getBillFormId())) {
            billFormId = ((PrintParam)work).getBillFormId();
        }
        // Both paper-saving flags were just reset to false, so only the user's saved settings can
        // turn them on. A PrintParam with a non-blank billFormId overrides the task form id when
        // looking up those settings.
        if (StringUtils.isNotBlank(billFormId)) {
            // Settings are stored per user under the form id plus "_printsetting"; for example,
            // form demo_bill reads key "demo_bill_printsetting".
            String key = billFormId + "_printsetting";// 打印设置key
            String settingData = UserConfigServiceHelper.getSetting(RequestContext.get().getCurrUserId(), key);
            if (StringUtils.isNotBlank(settingData)) {
                Map<String, Object> jsonData =
                    (Map<String, Object>)SerializationUtils.fromJsonString(settingData, Map.class);
                // 节约纸张设置
                if (jsonData != null && jsonData.get("hSavePage") instanceof Boolean) {
                    work.setHorEconomizePaper(
                        Boolean.parseBoolean(String.valueOf(jsonData.get("hSavePage").toString())));
                }
                if (jsonData != null && jsonData.get("vSavePage") instanceof Boolean) {
                    work.setVerEconomizePaper(
                        Boolean.parseBoolean(String.valueOf(jsonData.get("vSavePage").toString())));
                }
                // The page number type is copied only when the setting is non-blank, so an empty
                // value leaves the work's own type in place.
                if (jsonData != null && StringUtils.isNotBlank(jsonData.get("pageNumType"))) {// 分页类型
                    work.setPageNumType(jsonData.get("pageNumType").toString());
                }
                if (jsonData != null && jsonData.get("pageSeparation") instanceof Boolean) {// 是否分页打印
                    work.setPageSeparation(Boolean.parseBoolean(jsonData.get("pageSeparation").toString()));
                }
                // 所有参数中不存在打印机id 查找默认预设的
                if (StringUtils.isBlank(work.getPrinterId()) && jsonData != null
                    && jsonData.get("printerid") != null) {
                    // A printer id already set on the work wins. The saved printer id only fills
                    // in when none was given.
                    work.setPrinterId(jsonData.get("printerid").toString());
                }
            }
        }
        try {
            // 业务标记
            work.setBizOp(true);
            String appId = SVC_PRINT;
            // Dispatch order: the deployed svc-print app first. Otherwise a PrintParam goes to the
            // locally obtained BosPrintService, and any other PrintWork goes to the app resolved
            // from page or form, with "bos" as the last fallback.
            boolean hasDeployAppPrint = AclAdapter.getAclServiceLookup().hasDeployedAppId(appId);
            if (hasDeployAppPrint) {
                taskId = (String)DispatchServiceHelper.invokeBOSServiceByAppId(appId, "BosPrintService", "doPrint",
                    new Object[] {taskId, work});
            } else {
                if (work instanceof PrintParam) {
                    taskId = ServiceFactory.getService(BosPrintService.class).doPrint(taskId, work);
                } else {
                    // 根据页面或表单解析应用id
                    appId = getAppId(work, formId);
                    if (StringUtils.isBlank(appId)) {
                        appId = "bos";// 默认使用bos应用id
                    }
                    taskId = (String)DispatchServiceHelper.invokeBOSServiceByAppId(appId, "BosPrintService", "doPrint",
                        new Object[] {taskId, work});
                }
            }
        } catch (Exception e) {
            log.error(e);
            // When stack traces are configured to show, the original exception escapes unchanged,
            // skipping the unwrapping below.
            if (ConfigConstUtil.isShowStackTrace()) {
                throw e;
            }
            if (e instanceof KDBizException) {
                throw e;
            }
            // Walks the cause chain and rethrows the first nested KDBizException, so its business
            // message reaches the user; a remote wrapper around a KDBizException surfaces that
            // exception itself. Anything else becomes the generic localized print error.
            Throwable cause = e;
            // 抛出业务异常
            while (cause != null && cause.getCause() != null) {
                cause = cause.getCause();
                if (cause instanceof KDBizException) {
                    throw (KDBizException)cause;
                }
            }
            throw new KDBizException(
                ResManager.loadKDString("打印异常，请联系管理员查看日志。", "BosPrintBusinessServiceImpl_6", PROJECT_NAME));
        }
        // Returns the id produced by the print service, which replaces the one passed in.
        return taskId;
    }

    /**
     * 确认应用
     *
     * @return 应用id
     */
    private String getAppId(PrintWork work, String formId) {
        // Resolution precedence: an explicit app number, then the app of the open view for the
        // page id, then the app registered for the form id. A page id whose view is not in the
        // session yields null without trying the form id.
        if (StringUtils.isNotBlank(work.getAppNumber())) {
            // 显示指定应用编码
            return work.getAppNumber();
        }
        String appId = null;
        // 1. 有页面id时，使用页面的应用id
        if (StringUtils.isNotBlank(work.getPageId())) {
            String pageId = work.getPageId();
            IFormView view = SessionManager.getCurrent().getViewNoPlugin(pageId);
            if (view != null) {
                appId = view.getFormShowParameter().getAppId();
            }
            // 2. 否则解析formId
        } else if (StringUtils.isNotBlank(formId)) {
            appId = ServiceFactory.getService(FormService.class).getAppId(formId);
        }
        // A blank result is only logged here; doPrint substitutes "bos" when it gets one.
        if (StringUtils.isBlank(appId)) {
            log.warn("BosPrintServiceImpl.getAppId appid=null");
        }
        return appId;
    }

    @Override
    public PrintMetadata getPrintMetadata(String tplId) {
        return PrintMetadataUtil.getPrintMetadata(tplId);
    }

    // Builds a single preview task from the metadata alone and asks the print service for a PDF
    // preview. The method returns the service's string result.
    public static String preview(PrintMetadata metadata, String curLang) {
        // 预览只用到了PrintMetadata
        String type = metadata.getType();
        // pkId stays 0 when no real record is used, so the task always carries exactly one primary
        // key.
        Object pkId = 0;
        PrintTask task = new PrintTask();
        // 默认动态预览
        String printType = "dynamic";
        // Only print templates bound to a bill or basedata entity switch to "billForm". Every
        // other case keeps dynamic preview with pk 0.
        if (StringUtils.equals(TplType.PrintTpl.toString(), type)) {
            // 打印模板，且关联实体是单据实体或者基础资料实体，才使用真实数据预览
            // 若关联实体为非单据数据，则走动态预览
            String formId = metadata.getFormId();
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(formId);
            if (entityType instanceof BillEntityType || entityType instanceof BasedataEntityType) {
                // 单据预览
                printType = "billForm";
                // One row ordered by id descending is requested, so the record with the highest id
                // is previewed. An entity with no records leaves pkId at 0.
                DynamicObjectCollection collection =
                    QueryServiceHelper.query(formId, "id", new QFilter[1], "id desc", 1);
                if (collection.size() > 0) {
                    pkId = collection.stream().findFirst().get().get("id");
                }
            }
        }
        // 设置单据formId
        task.setFormId(metadata.getFormId());
        // 需要真实数据预览，设置单据id
        List<Object> pkIdList = new ArrayList<>(1);
        pkIdList.add(pkId);
        task.setPkIds(pkIdList);
        // 设置模板
        task.setMetadata(metadata);
        // 设置类型
        task.setPrintType(printType);
        try {
            String appId = SVC_PRINT;
            // Preview has no page id or app number, so without svc-print it resolves the app from
            // the form id alone. It falls back to "bos" only when the form id is blank.
            if (!AclAdapter.getAclServiceLookup().hasDeployedAppId(appId)) {
                // 若没有svc-print 通过解析formid获取appid
                String formId = metadata.getFormId();
                if (StringUtils.isNotBlank(formId)) {
                    appId = ServiceFactory.getService(FormService.class).getAppId(formId);
                } else {
                    appId = "bos";
                }
            }
            PrintParam work = new PrintParam();
            // 根据打印发起客户端语言，设置打印语言
            work.setPrintLang(curLang);
            work.add(task);
            // Preview always exports PDF. Paper economy follows the template's paper settings when
            // present, not the user's saved print settings.
            work.setExpType(PrintWork.EXP_TYPE.EXP_PDF.getCode());
            Paper paper = null;
            if ((paper = metadata.getPaper()) != null) {
                work.setHorEconomizePaper(paper.isHorizonEconomize());
                work.setVerEconomizePaper(paper.isVerticalEconomize());
            }
            work.setBizOp(true);// 业务标记
            return (String)DispatchServiceHelper.invokeBOSServiceByAppId(appId, "BosPrintService", "doPreview",
                new Object[] {work});
        } catch (Exception e) {
            // Failures are unwrapped the same way as in doPrint: shown stack traces pass through,
            // nested KDBizExceptions are surfaced, and anything else becomes the generic print
            // error.
            log.error(e);
            if (ConfigConstUtil.isShowStackTrace()) {
                throw e;
            }
            if (e instanceof KDBizException) {
                throw e;
            }
            Throwable cause = e;
            // 抛出业务异常
            while (cause != null && cause.getCause() != null) {
                cause = cause.getCause();
                if (cause instanceof KDBizException) {
                    throw (KDBizException)cause;
                }
            }
            throw new KDBizException(
                ResManager.loadKDString("打印异常，请联系管理员查看日志。", "BosPrintBusinessServiceImpl_6", PROJECT_NAME));
        }
    }

    // Returns success without a remote call when the list is empty or holds a single blank entry.
    // Otherwise the bos app's BosPrintService resolves the formulas in validateFormula mode, and
    // any exception becomes a fail result carrying the exception message.
    @Deprecated
    public static Map<String, Object> validatePrintFormula(List<Object> formulaData) {
        Map<String, Object> map = new HashMap<>(16);
        String result = "success";
        String resultKey = "result";
        String message = ResManager.loadKDString("校验成功", "BosPrintBusinessServiceImpl_2", PROJECT_NAME);
        if (formulaData.isEmpty() || (formulaData.size() == 1 && StringUtils.isBlank(formulaData.get(0)))) {
            map.put(resultKey, result);
            map.put("msg", message);
            return map;
        }
        try {
            DispatchServiceHelper.invokeBOSServiceByAppId("bos", "BosPrintService", "formulaResolution",
                new Object[] {formulaData, "validateFormula"});
        } catch (Exception e) {
            result = "fail";
            message = e.getMessage();
        }
        map.put(resultKey, result);
        map.put("msg", message);
        return map;
    }

    /**
     * 数据源校验
     * 
     * @param formulaData 公式数据
     * @param dataSource 数据源
     * @return 校验结果
     */
    @Deprecated
    public static Map<String, Object> validatePrintFormula(List<Object> formulaData, String dataSource) {
        // Before the remote validation, rejects any map item whose dsType is Entry, Subentry,
        // Attach, Approveline or Approveactivity and whose dataSource differs from the given one.
        // For example, dataSource "entryA" with an Entry item from "entryB" fails. A blank
        // dataSource disables this check.
        Map<String, Object> map = new HashMap<>(16);
        for (Object object : formulaData) {
            if (object instanceof Map) {
                String ds = (String)((Map)object).get("dataSource");
                String dsType = (String)((Map)object).get("dsType");
                if (("Entry".equals(dsType) || "Subentry".equals(dsType) || "Attach".equals(dsType)
                    || "Approveline".equals(dsType) || "Approveactivity".equals(dsType))
                    && StringUtils.isNotBlank(dataSource) && !dataSource.equals(ds)) {
                    String result = "fail";
                    String msg =
                        ResManager.loadKDString("不支持不同单据体的字段组合，请检查公式", "BosPrintBusinessServiceImpl_4",
                            PROJECT_NAME);
                    map.put("result", result);
                    map.put("msg", msg);
                    return map;
                }
            }
        }
        return validatePrintFormula(formulaData);
    }

    /**
     * 公式校验，带排版版本参数
     * 
     * @param formulaData 公式数据
     * @param dataSource 数据源
     * @param tplVersion 模板排版版本
     * @return 校验结果
     */
    public static Map<String, Object> validatePrintFormula(List<Object> formulaData, String dataSource,
        String tplVersion) {
        // Same data source rule, skipped when dataSource is null. The remote call then also passes
        // tplVersion as a third argument, so the service can validate against the template's
        // layout version.
        Map<String, Object> map = new HashMap<>(16);
        if (dataSource != null) {
            for (Object object : formulaData) {
                if (object instanceof Map) {
                    String ds = (String)((Map)object).get("dataSource");
                    String dsType = (String)((Map)object).get("dsType");
                    if (("Entry".equals(dsType) || "Subentry".equals(dsType) || "Attach".equals(dsType)
                        || "Approveline".equals(dsType) || "Approveactivity".equals(dsType))
                        && StringUtils.isNotBlank(dataSource) && !dataSource.equals(ds)) {
                        String result = "fail";
                        String msg =
                            ResManager.loadKDString("不支持不同单据体的字段组合，请检查公式", "BosPrintBusinessServiceImpl_4",
                                PROJECT_NAME);
                        map.put("result", result);
                        map.put("msg", msg);
                        return map;
                    }
                }
            }
        }
        String result = "success";
        String resultKey = "result";
        String message = ResManager.loadKDString("校验成功", "BosPrintBusinessServiceImpl_2", PROJECT_NAME);
        // For example, a list holding one blank string counts as nothing to validate and returns
        // success immediately.
        if (formulaData.isEmpty() || (formulaData.size() == 1 && StringUtils.isBlank(formulaData.get(0)))) {
            map.put(resultKey, result);
            map.put("msg", message);
            return map;
        }
        try {
            DispatchServiceHelper.invokeBOSServiceByAppId("bos", "BosPrintService", "formulaResolution",
                new Object[] {formulaData, "validateFormula", tplVersion});
        } catch (Exception e) {
            result = "fail";
            message = e.getMessage();
        }
        map.put(resultKey, result);
        map.put("msg", message);
        return map;
    }

    // Files are processed in order, and the first failure stops the loop, leaving earlier files
    // already deployed. Null is returned both for an empty list and after success.
    public Map<String, Object> deployPrintFile(List<PrintDeployFile> prtFiles) {
        if (CollectionUtils.isEmpty(prtFiles)) {
            return null;
        }
        for (PrintDeployFile prtFile : prtFiles) {
            String fileName = prtFile.getFileName();
            String content = prtFile.getContent();
            if (StringUtils.isBlank(content)) {
                throw new KDBizException(
                    String.format(ResManager.loadKDString("打印文件部署失败，文件内容为空，fileName=%s",
                        "BosPrintBusinessServiceImpl_9", PROJECT_NAME), fileName));
            }
            try {
                // The context knows four root classes, so the class of the unmarshalled object
                // shows which kind of file was deployed.
                JAXBContext cont = JAXBContext.newInstance(LibraryMetaXml.class, PrintTplMetaXml.class,
                    PrintMetaLangXml.class,LibraryMetaLangXml.class);
                Unmarshaller unmarshaller = cont.createUnmarshaller();
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // 防止XXE
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                DocumentBuilder db = dbf.newDocumentBuilder();
                // Parsing into a DOM first lets the DOCTYPE ban apply before JAXB sees any of the
                // content.
                Document document = db.parse(new InputSource(new StringReader(content)));
                Object baseXml = unmarshaller.unmarshal(document);
                // Library beans, template or language, get the library service; every other bean
                // gets the print template service.
                AbstractImpExp impExpService = createImpExpService(baseXml);
                // Beans implementing IPrintBaseXml are deployed as templates, and PrintMetaLangXml
                // is saved as language metadata. Any other class is rejected with the file name.
                if (baseXml instanceof IPrintBaseXml) {
                    impExpService.deployFile(baseXml);
                } else if (baseXml instanceof PrintMetaLangXml) {
                    impExpService.saveTplMeteL((PrintMetaLangXml)baseXml);
                } else {
                    throw new KDBizException(String.format(
                        ResManager.loadKDString("打印文件部署失败，未识别的文件内容，fileName=%s",
                            "BosPrintBusinessServiceImpl_8", PROJECT_NAME), fileName));
                }
            } catch (Exception e) {
                // The catch also wraps the KDBizException thrown above, so the caller receives a
                // new exception holding only its message.
                log.error(e);
                throw new KDBizException(e.getMessage());
            }
        }
        return null;
    }

    // Chooses the import/export implementation from the bean class alone; it is called before the
    // bean type check.
    private AbstractImpExp createImpExpService(Object baseXml) {
        if (baseXml instanceof LibraryMetaXml || baseXml instanceof LibraryMetaLangXml) {
            return new LibraryTplImpExp();
        } else {
            return new PrintTplImpExp();
        }
    }

    // Increments print-count fields for the given records. It returns quietly on a null type, null
    // or empty ids, a null record model, an unsupported entity class, or an entity with no aliased
    // print-count fields.
    public void updatePrintCountField(String entityTypeId, List<Object> pkIds, String recordModel) {
        if (entityTypeId == null || pkIds == null || pkIds.isEmpty()) {
            return;
        }
        if (recordModel == null) {
            return;
        }
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityTypeId);
        Class<? extends MainEntityType> type = dataEntityType.getClass();
        // The comparison is by exact class, so subclasses of these three entity types are skipped.
        if (type != BillEntityType.class && type != BasedataEntityType.class && type != QueryEntityType.class) {
            return;
        }
        Map<String, IDataEntityProperty> allFields = dataEntityType.getFields();
        // Only print-count fields with a non-blank alias take part in counting and loading.
        List<IDataEntityProperty> printCountProps =
            allFields.values().stream().filter(field -> field instanceof PrintCountProp)
                .filter(prop -> StringUtils.isNotBlank(prop.getAlias())).collect(Collectors.toList());
        if (printCountProps.isEmpty()) {
            return;
        }
        ISimpleProperty pkProp = dataEntityType.getPrimaryKey();
        QFilter[] qFilters = {new QFilter(pkProp.getName(), "in", pkIds.toArray())};
        // Only the primary key and the counter fields are loaded. For example, counters printcount
        // and opcount with key id give "id,printcount,opcount".
        String selectedFields = printCountProps.stream().map(IMetadata::getName).collect(Collectors.joining(","));
        Map<Object, DynamicObject> dataEntites = BusinessDataServiceHelper.loadFromCache(entityTypeId,
            pkProp.getName() + "," + selectedFields, qFilters);
        for (DynamicObject dynamicObject : dataEntites.values()) {
            for (IDataEntityProperty property : printCountProps) {
                PrintCountProp printCountProp = (PrintCountProp)property;
                // A PRINT record model increments only fields configured as PRINT. An OPERATE
                // model increments fields configured as OPERATE and fields with an empty model,
                // and any other model changes nothing. For example, an empty-model field at 3
                // stays 3 on a PRINT call and becomes 4 on an OPERATE call.
                if (PrintCountProp.PrintRecordModel.PRINT.getValue().equals(recordModel)
                    && recordModel.equals(printCountProp.getRecordModel())) {
                    Integer printCount = (Integer)printCountProp.getValue(dynamicObject);
                    printCountProp.setValue(dynamicObject, printCount + 1);
                } else if (PrintCountProp.PrintRecordModel.OPERATE.getValue().equals(recordModel)
                    && (recordModel.equals(printCountProp.getRecordModel())
                        || StringUtils.isEmpty(printCountProp.getRecordModel()))) {
                    Integer printCount = (Integer)printCountProp.getValue(dynamicObject);
                    printCountProp.setValue(dynamicObject, printCount + 1);
                }

            }
        }
        try {
            // Every loaded object is saved, including ones with no incremented field. Any save
            // failure is wrapped in a KDException with a localized message.
            SaveServiceHelper.save(dataEntites.values().toArray(new DynamicObject[0]));
        } catch (Exception e) {
            throw new KDException(e, new ErrorCode("print-exception", "%s"),
                ResManager.loadKDString("更新打印次数时发生错误。", "AbstractPrint_33", "bos-noteprint"));
        }
    }
}
