/*
 * Keeps the cloud print records for a print client in step with what the client reports, and gives
 * that client its printers, recent print tasks, task status updates and font files. Adding
 * printers first registers or updates the client's service record by its number. It then merges
 * the reported printers into that service's printer records under a lock per service number and
 * saves them in one operation. Deleting and querying first find the service by its number. Task
 * status updates write the result table with direct SQL and evict its cached entry. On success
 * they also push print counts, kept in a shared distributed cache, to the owning app.
 */
package kd.bos.print.service.webapi.service;

import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.PrintCountProp;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.print.business.utils.PrintOpLogMsgEnum;
import kd.bos.print.business.utils.PrintOpLogUtils;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.execute.ExecuteLife;
import kd.bos.print.service.util.PrintClientUtil;
import kd.bos.print.service.webapi.ClientPrintTask;
import kd.bos.print.service.webapi.ClientPrinterParam;
import kd.bos.print.service.webapi.DelPrinterParam;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.svc.acl.AclAdapter;
import kd.bos.tenant.TenantInfo;
import kd.bos.web.DispatchServiceHelper;

/**
 * Keeps no per-instance state: the logger, the distributed cache and the string interner are
 * static and shared by every instance.
 */
public class PrintClientService {

    private static final String ACCOUNTID = "accountid";
    private static final String MODIFYTIME = "modifytime";
    private static final String ENABLE = "enable";
    private static final String CREATETIME = "createtime";
    private static final String STATUS = "status";
    private static final String NUMBER = "number";
    private static final String PRINTER_ADDRESS = "printeraddress";
    private static final String NAME = "name";
    private static final String CTRL_STRATEGY = "ctrlstrategy";
    private static Log log = LogFactory.getLog(PrintClientService.class);
    /**
     * Distributed cache region that holds per-task print info under the key "cPrintInfo" plus the
     * task id; updateTask reads and removes these entries.
     */
    private static final DistributeSessionlessCache DISTRIBUTE_CACHE = AclAdapter.getCacheService()
        .getDistributeSessionlessCache("CachePrtRegion");
    /**
     * Weak interner that maps equal service-number strings to one canonical instance, so that
     * instance can serve as a lock per service number without keeping unused numbers in memory.
     */
    private static final Interner<String> interner = Interners.newWeakInterner();

    /**
     * 从客户端同步添加打印机到云打印服务
     */
    public boolean addPrinter(ClientPrinterParam param){
        /**
         * 校验云打印许可
         */
        String serviceNumber;
        // The licence check comes before any lookup or write, so an unlicensed tenant fails
        // without registering a service.
        LicenseCheckResult licenseCheckResult = PrintClientUtil.checkCloudPrintLicense();
        if (!licenseCheckResult.getHasLicense()) {
            throw new KDBizException(licenseCheckResult.getMsg());
        }
        if ((serviceNumber = param.getServiceNumber()) == null) {
            throw new PrintException("5", ResManager
                .loadKDString("打印客户端服务编码不可为空。", "PrintClientService_0", "bos-print-service", new Object[0]));
        }
        log.info("开始同步添加打印机: serviceNumber--" + serviceNumber);
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("bos_cloudprintmanage");
        Object serviceId;
        // Registering either updates the service that has this number or creates one; a null
        // result (blank number or empty save result) stops here before any printer is touched.
        if ((serviceId =
                registerNewServiceByNumber(RequestContext.get().getAccountId(), serviceNumber, param.getServiceName()))
                    == null) {
            throw new PrintException("5", ResManager
                .loadKDString("打印客户端服务注册失败。", "PrintClientService_1", "bos-print-service", new Object[0]));
        }
        long currUserId = RequestContext.get().getCurrUserId();
        DynamicObject curUser = BusinessDataServiceHelper.loadSingleFromCache(currUserId, "bos_user");
        // A default org id of 0 means none is set, so the user's main org becomes the creating org
        // of new printers.
        long userOrgId = UserServiceHelper.getUserDefaultOrgID(currUserId);
        if (userOrgId == 0) {
            userOrgId = UserServiceHelper.getUserMainOrgId(currUserId);
        }
        DynamicObject curOrg = BusinessDataServiceHelper.loadSingleFromCache(userOrgId, "bos_org");
        // 查询该服务下已有的打印机
        QFilter filter = new QFilter("group", "=", serviceId);
        // Serialises syncs for the same service number within this JVM, so two concurrent requests
        // can't both see an address as missing and each insert a record for it; different numbers
        // don't block each other.
        synchronized (interner.intern(param.getServiceNumber())) {
            Map<Object, DynamicObject> cachePrinters =
                BusinessDataServiceHelper.loadFromCache("bos_cloudprintmanage", new QFilter[] {filter});
            List<String> existAddress = new ArrayList<>(10);
            // Keys the reported printers by address and drops those with a blank address; on
            // duplicate addresses the later entry wins. Example: addresses "A" (name P1), "A"
            // (name P2) and " " give a single entry, "A" with name P2.
            Map<Object, Map<String, Object>> printerMap = param.getPrinters().stream()
                .filter(f -> StringUtils.isNotBlank(f.get(PRINTER_ADDRESS)))
                .collect(Collectors.toMap(m -> m.get(PRINTER_ADDRESS), Function.identity(), (first, last) -> last));
            List<DynamicObject> printers = new ArrayList<>(10);
            // 更新数据
            if ((cachePrinters != null) && !cachePrinters.isEmpty()) {
                // Reloads the cached printers by primary key to get entities that can be edited
                // and saved.
                DynamicObject[] currentObjs = BusinessDataServiceHelper.load(cachePrinters.keySet().toArray(), dataEntityType);
                for (DynamicObject o : currentObjs) {
                    String pAddress = (String)o.get(PRINTER_ADDRESS);
                    Map<String, Object> printer = printerMap.get(pAddress);
                    if (printer != null) {
                        existAddress.add(pAddress);
                    }
                    Object name;
                    // Only a reported printer that has a name renames the stored record and
                    // updates its modify time; every loaded record is still added to the save
                    // list, whether it was reported or not.
                    if ((printer != null) && ((name = printer.get(NAME)) != null)) {
                        o.set(NAME, new LocaleString(name.toString()));
                        o.set(MODIFYTIME, new Date());
                    }
                    printers.add(o);
                }
            }
            // 添加数据
            for(Map.Entry<Object, Map<String, Object>> mp : printerMap.entrySet()) {
                String  printerAddress = mp.getKey().toString();
                Map<String, Object> printer = mp.getValue();
                // Addresses matched above are skipped, so each address gets at most one new record
                // per call.
                if (!existAddress.contains(printerAddress)) {
                    DynamicObject dynaObj = new DynamicObject(dataEntityType);
                    // The number is a fresh random UUID, not derived from the address.
                    dynaObj.set(NUMBER, UUID.randomUUID());
                    Object name = printer.get(NAME);
                    if (name == null) {
                        dynaObj.set(NAME, new LocaleString());
                    } else {
                        dynaObj.set(NAME, new LocaleString(name.toString()));
                    }
                    // New printers get status "C", enable "1", the service id as group, and the
                    // creating user and org resolved above.
                    dynaObj.set(STATUS, "C");
                    dynaObj.set(ENABLE, "1");
                    dynaObj.set("group", serviceId);
                    dynaObj.set(MODIFYTIME, new Date());
                    dynaObj.set(CREATETIME, new Date());
                    dynaObj.set("creator", curUser);
                    dynaObj.set("createorg", curOrg);
                    dynaObj.set(PRINTER_ADDRESS, printerAddress);
                    dynaObj.set(CTRL_STRATEGY, 5);
                    printers.add(dynaObj);
                }
            }

            String bizErrorCode = "PrintClientSerice_BizError";
            try {
                // When nothing is reported and the service has no printers, no save runs and the
                // call still counts as a success.
                if (!printers.isEmpty()) {
                    OperationResult operationResult = OperationServiceHelper.executeOperate("save",
                            "bos_cloudprintmanage", printers.toArray(new DynamicObject[0]), OperateOption.create());
                    if (!operationResult.isSuccess()) {
                        log.warn("同步添加打印机失败：result=" + SerializationUtils.toJsonString(operationResult.getAllErrorOrValidateInfo()) + ",createOrgId=" + curOrg.getPkValue() + ",creatorId=" + curUser.getPkValue());
                        ValidateResultCollection validateResult = operationResult.getValidateResult();
                        // A failed validation becomes a business error with a fixed code; the
                        // catch below recognises that code and rethrows the error unchanged
                        // instead of wrapping it.
                        if (validateResult != null && !validateResult.isSuccess()) {
                            throw new KDBizException(new ErrorCode(bizErrorCode, "添加云打印机失败，请确认登录账号是否授权使用【打印机管理】"),
                                    new Object[0]);
                        }
                        // Other save failures write a failed-add log and return false instead of
                        // throwing.
                        PrintOpLogUtils.addLog("cts", "bos_cloudprintmanage", "web",
                                "", PrintOpLogMsgEnum.PRINTER_ADD_FAIL);
                        return false;
                    }
                }
            } catch (Exception e) {
                log.error("同步添加打印机失败：", e);
                PrintOpLogUtils.addLog("cts", "bos_cloudprintmanage", "web", "",
                    PrintOpLogMsgEnum.PRINTER_ADD_FAIL);
                // Any other exception, including business errors with a different code, is wrapped
                // in a generic sync-failure PrintException after the failure log.
                if (e instanceof KDBizException
                    && bizErrorCode.equals(((KDBizException)e).getErrorCode().getCode())) {
                    throw e;
                }
                throw new PrintException("5",
                    ResManager.loadKDString("同步添加打印机失败。", "PrintClientService_2", "bos-print-service", new Object[0]));
            }
        }
        // The success log is written only after the lock is released and the save has either
        // succeeded or been skipped.
        PrintOpLogUtils.addLog("cts", "bos_cloudprintmanage", "web", "",
                PrintOpLogMsgEnum.PRINTER_ADD_SUCCESS);
        log.info("完成同步添加打印机。");
        return true;
    }


    /**
     * 通过打印服务编码，删除指定打印机
     */
    public void delPrinter(DelPrinterParam param) {
        String serviceNumber = param.getServiceNumber();
        log.info("开始同步删除打印机: serviceNumber--" + serviceNumber);
        // The service is looked up by number first; an unknown number throws instead of quietly
        // deleting nothing.
        DynamicObject serviceObj = BusinessDataServiceHelper.loadSingleFromCache("bos_cloudprintservice",
            new QFilter[] {new QFilter(NUMBER, "=", serviceNumber)});
        Object serviceId;
        if ((serviceObj != null) && ((serviceId = serviceObj.getPkValue()) != null)) {
            List<String> printerAddresses = param.getPrinters();
            // The delete is scoped by both the service id and the address list, so printers with
            // the same address under other services are untouched.
            QFilter filter = new QFilter("group", "=", serviceId)
                .and(new QFilter(PRINTER_ADDRESS, "in", printerAddresses));
            // Runs the delete in a new transaction of its own, independent of any caller
            // transaction; a failure marks it for rollback before the exception leaves the block.
            try (TXHandle h = TX.requiresNew("syncprinter_del")) {
                try {
                    // A null or empty address list deletes nothing, yet still reaches the success
                    // log below.
                    if ((printerAddresses != null) && !printerAddresses.isEmpty()) {
                        DeleteServiceHelper.delete("bos_cloudprintmanage", new QFilter[] {filter});
                    }
                } catch (Exception e) {
                    h.markRollback();
                    log.error("同步删除打印机失败：",e);
                    PrintOpLogUtils.addLog("cts", "bos_cloudprintmanage", "web", "",
                        PrintOpLogMsgEnum.PRINTER_DEL_FAIL);
                    throw new PrintException("5", ResManager
                        .loadKDString("同步删除打印机失败。", "PrintClientService_3", "bos-print-service", new Object[0]));
                }
            }
        } else {
            throw new PrintException("5",
                String.format(ResManager.loadKDString("删除失败，打印服务编码number=%s，不存在",
                    "PrintClientService_8", "bos-print-service", new Object[0]), serviceNumber));
        }
        log.info("完成同步删除打印机。");
        PrintOpLogUtils.addLog("cts", "bos_cloudprintmanage", "web", "",
                PrintOpLogMsgEnum.PRINTER_DEL_SUCCESS);
    }

    /**
     * 通过打印服务编码，查询云服务中该服务的所有打印机
     */
    public ClientPrinterParam queryPrinter(String serviceNumber) {
        // The result carries the requested number and the tenant's id, code and instance number
        // even when the service is not found.
        ClientPrinterParam result = new ClientPrinterParam();
        result.setServiceNumber(serviceNumber);
        TenantInfo tenantInfo = AccountUtils.getTenantByid(RequestContext.get().getTenantId());
        result.setTenantId(RequestContext.get().getTenantId());
        result.setTenantCode(RequestContext.get().getTenantCode());
        result.setInstanceN(tenantInfo.getInstanceNumber());
        DynamicObject serviceObj = BusinessDataServiceHelper.loadSingleFromCache("bos_cloudprintservice",
            new QFilter[] {new QFilter(NUMBER, "=", serviceNumber)});
        Object serviceId;
        if ((serviceObj == null) || ((serviceId = serviceObj.getPkValue()) == null)) {
            return result;
        }
        // Loads the service together with its direct children (records whose parent is this
        // service), so printers registered under child services are returned too.
        Map<Object, DynamicObject> serviceMap = BusinessDataServiceHelper.loadFromCache("bos_cloudprintservice",
            new QFilter[] {new QFilter("id", "=", serviceId)
                .or(new QFilter("parent", "=", serviceId))});
        Optional<Map.Entry<Object, DynamicObject>> currentServiceOp =
            serviceMap.entrySet().stream().filter(f -> serviceId.equals(f.getKey())).findFirst();
        if (!currentServiceOp.isPresent()) {
            return result;
        }
        DynamicObject currentService = currentServiceOp.get().getValue();
        // The ids cover the service and its children; printers of all these groups are merged into
        // one list.
        Object[] ids = serviceMap.values().stream().map(m -> m.get("id")).toArray();
        QFilter filter = new QFilter("group", "in", ids);
        Map<Object, DynamicObject> cachePrinters =
            BusinessDataServiceHelper.loadFromCache("bos_cloudprintmanage", new QFilter[] {filter});
        List<Map<String, Object>> printers = new ArrayList<>(cachePrinters.size());
        // 对服务的所有打印机信息进行整理
        cachePrinters.forEach((printerId, cachePrinter) -> {
            // Each printer is reduced to its address and name.
            Map<String, Object> printer = new HashMap<>(2);
            printer.put(PRINTER_ADDRESS, cachePrinter.getString(PRINTER_ADDRESS));
            printer.put(NAME, cachePrinter.getString(NAME));
            printers.add(printer);
        });
        result.setPrinters(printers);
        // The number and name are replaced with the values stored on the service record.
        result.setServiceNumber(String.valueOf(currentService.get(NUMBER)));
        result.setServiceName(currentService.getString(NAME));
        return result;
    }

    /**
     * 按服务编码注册或更新打印客户端服务，返回服务主键
     */
    private Object registerNewServiceByNumber(String accountId, String serviceNumber, String serviceName) {
        DynamicObject dynaObj;
        // A blank number yields null, which addPrinter treats as a registration failure.
        if (StringUtils.isBlank(serviceNumber)) {
            return null;
        }
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("bos_cloudprintservice",
            new QFilter[] {new QFilter(NAME, "=", serviceName)});
        // If a service with this name belongs to a different number, the name is taken and
        // registration is refused; the same name with the same number passes and is handled as an
        // update.
        if (dynamicObject!=null && !serviceNumber.equals(dynamicObject.get(NUMBER))){
            throw new PrintException("5", ResManager
                    .loadKDString("办公点名称被占用，请重新输入。", "PrintClientService_4", "bos-print-service", new Object[0]));
        }
        boolean isExistService = false;
        if (StringUtils.isNotBlank(serviceNumber)) {
            isExistService = QueryServiceHelper.exists("bos_cloudprintservice",
                new QFilter[] {new QFilter(NUMBER, "=", serviceNumber)});
        }
        dynaObj = null;
        // An existing service gets its name, type, modify time and account id refreshed; its
        // creation fields stay as stored.
        if (isExistService) {
            dynaObj = BusinessDataServiceHelper.loadSingle("bos_cloudprintservice",
                new QFilter[] {new QFilter(NUMBER, "=", serviceNumber)});
            if (dynaObj != null) {
                dynaObj.set(NAME, new LocaleString(serviceName));
                dynaObj.set("servicetype", "B");
                dynaObj.set(MODIFYTIME, new Date());
                dynaObj.set(ACCOUNTID, accountId);
            }
        }
        // Falls back to a new record when the row could not be loaded after the exists check, or
        // when it has no primary key.
        if ((dynaObj == null) || ObjectUtils.isEmpty(dynaObj.getPkValue())) {
            dynaObj = BusinessDataServiceHelper.newDynamicObject("bos_cloudprintservice");
            if (StringUtils.isNotBlank(serviceNumber)) {
                dynaObj.set(NUMBER, serviceNumber);
                dynaObj.set("longnumber", serviceNumber);
            }
            dynaObj.set(NAME, new LocaleString(serviceName));
            dynaObj.set(STATUS, "C");
            dynaObj.set(CREATETIME, new Date());
            dynaObj.set(MODIFYTIME, new Date());
            dynaObj.set(ENABLE, "1");
            dynaObj.set(ACCOUNTID, accountId);
            dynaObj.set("creator", RequestContext.get().getCurrUserId());
            dynaObj.set("servicetype", "B");
        }
        log.info("registerService, accountId = " + accountId + ", serviceNumber = " + serviceNumber);
        // Returns the primary key of the first saved object, or null when the save returns
        // nothing.
        Object[] obj = SaveServiceHelper.save(new DynamicObject[] {dynaObj});
        if ((obj != null) && (obj.length > 0)) {
            return ((DynamicObject)obj[0]).getPkValue();
        }
        return null;
    }

    public ClientPrintTask queryTask(String serviceNumber) {
        // Lists this service's client print results created since the date two days before today,
        // newest first.
        QFilter qFilter = new QFilter("servicen", "=", serviceNumber);
        qFilter.and(new QFilter("exptype", "=", "client"));
        LocalDate localDate = LocalDate.now().plusDays(-2);
        qFilter.and(new QFilter(CREATETIME, ">=", localDate));
        // The try-with-resources block closes the DataSet once the rows are copied, including when
        // the mapping throws.
        try (DataSet ds = QueryServiceHelper.queryDataSet("queryTask", "bos_print_result",
            "taskid,printer,taskname,createtime,status", new QFilter[] {qFilter}, "createtime desc");) {
            ClientPrintTask clientTask = new ClientPrintTask();
            clientTask.setServiceNumber(serviceNumber);
            while (ds.hasNext()) {
                Row row = ds.next();
                // Each row becomes a map with the keys taskId, taskName, printer, createtime and
                // status.
                Map<String, Object> map = new HashMap<>();
                map.put("taskId", row.getString("taskid"));
                map.put("taskName", row.getString("taskname"));
                map.put("printer", row.getString("printer"));
                map.put("createtime", row.getDate("createtime"));
                map.put(STATUS, row.getString(STATUS));
                clientTask.addTask(map);
            }
            return clientTask;
        }
    }

    public void clearTask() {
        // Deletes result records whose disktype is "2" and that were created before the date 30
        // days ago; records with other disk types are kept at any age.
        QFilter qFilter = new QFilter("disktype", "=", "2");
        LocalDate localDate = LocalDate.now().plusDays(-30);
        qFilter.and(new QFilter("createtime", "<", localDate));
        DeleteServiceHelper.delete("bos_print_result", new QFilter[] {qFilter});
    }

    public void updateTask(String taskId, boolean isSuccess) {
        log.info("客户端打印完成，更新打印状态，taskId={}", taskId);
        // Success maps to status "B" and failure to "C".
        String status = "C";
        if (isSuccess) {
            status = "B";
        }
        // 用户停止打印任务时，要停止分片行为
        if ("C".equals(status)) {
            // A task that is still running is told to stop; if no ExecuteLife is registered under
            // this id, nothing happens.
            ExecuteLife executeLife = ExecuteLife.get(taskId);
            if (executeLife != null) {
                executeLife.setStop();
            }
        }
        String sql = "update t_svc_printresult set fstatus = ? where ftaskId = ?";
        List<SqlParameter> params = new ArrayList<>(2);
        params.add(new SqlParameter(":fstatus", java.sql.Types.VARCHAR, status));
        params.add(new SqlParameter(":ftaskId", java.sql.Types.VARCHAR, taskId));
        // The status is written through direct SQL, which bypasses the ORM, so the cached entity
        // is evicted below whenever at least one row changed.
        int ret = DB.update(DBRoute.basedata, sql, params.toArray(new SqlParameter[params.size()]));
        // 移除缓存
        if (ret > 0) {
            DataEntityCacheManager cacheManager = new DataEntityCacheManager("t_svc_printresult");
            // The cache key is the task id parsed as a long.
            cacheManager.removeByPrimaryKey(new Object[] {Long.parseLong(taskId)});
        }
        // 记录次数
        String prtInfo = null;
        try {
            if (isSuccess) {
                // Print counts are updated only for successful tasks that have print info in the
                // distributed cache; that entry is a JSON object mapping each form id to a list of
                // primary keys.
                if ((prtInfo = (String)DISTRIBUTE_CACHE.get("cPrintInfo" + taskId)) != null) {
                    String select = "select fappid from t_svc_printresult where ftaskid = ?";
                    SqlParameter[] parameters = new SqlParameter[1];
                    parameters[0] = new SqlParameter("ftaskid", java.sql.Types.VARCHAR, taskId);
                    // The task's app id decides which app's service receives the count update; no
                    // row or a blank app id falls back to "bos".
                    String appId =
                        DB.query(DBRoute.basedata, select, parameters, rs -> rs.next() ? rs.getString(1) : "");
                    if (StringUtils.isBlank(appId)) {
                        appId = "bos";
                    }
                    String finalAppId = appId;
                    Map<String, List<Object>> infoMap = SerializationUtils.fromJsonString(prtInfo, Map.class);
                    // Makes one remote call per form id, passing that form's primary keys and the
                    // PRINT record-model value.
                    infoMap.forEach(
                        (formId, pkIds) -> DispatchServiceHelper.invokeBOSServiceByAppId(finalAppId, "BosPrintBusinessService",
                            "updatePrintCountField", new Object[] {formId, pkIds, PrintCountProp.PrintRecordModel.PRINT.getValue()}));
                    // The entry is removed only after every call has returned, so a failure leaves
                    // it in the cache.
                    DISTRIBUTE_CACHE.remove("cPrintInfo" + taskId);
                }
            }
        } catch (Exception e) {
            // Errors in the count update are logged and swallowed; the status update above stays
            // in place and the completion log is skipped.
            log.error(e);
            return;
        }
        log.info("打印客户端，更新打印状态完成,taskId={},isSuccess={}", taskId, isSuccess);
    }

    public Map<String, Object> getFontInfo(String fontKey) {
        // 先通过number或者name从t_svc_printfont获取字体记录id
        String sql = "select frcid,fnumber,fname from t_svc_printfont where fnumber = ? or fname=?";
        Map<String, Object> res = DB.query(DBRoute.basedata, sql, new Object[] {fontKey, fontKey}, rSet -> {
            Map<String, Object> result = new HashMap<>(16);
            while (rSet.next()) {
                result.put("rcId", rSet.getString(1));
                result.put(NUMBER, rSet.getString(2));
                result.put(NAME, rSet.getString(3));
            }
            return result;
        });
        // No matching font row means no rcId, which is reported as a missing font.
        if (res.get("rcId") == null) {
            throw new PrintException("5", String.format(ResManager.loadKDString("字体“%s”不存在。",
                "PrintClientService_9", "bos-print-service", new Object[0]), fontKey));
        }
        // 再通过字体记录id,获取字体文件信息
        sql = "select filename,furl,filetype,fdata,filetype  from t_svc_printresource where fid=?";
        // Fetches the resource whose id is the font's rcId and adds fileName, url, ext and the raw
        // bytes to the same map; with no resource row the map holds only rcId, number and name.
        DB.query(DBRoute.basedata, sql, new Object[] {Long.parseLong(res.get("rcId").toString())}, rSet -> {
            while (rSet.next()) {
                res.put("fileName", rSet.getString(1));
                res.put("url", rSet.getString(2));
                res.put("ext", rSet.getString(3));
                res.put("data", rSet.getBytes(4));
            }
            return null;
        });
        return res;
    }
}
