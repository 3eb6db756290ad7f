/*
 * Upgrades old print templates into new-format print templates as a scheduled task. execute reads
 * the template ids from the task parameters, and batchMetaUpdate sends up to 100 ids through a
 * sequential loop or more than 100 through the shared thread pool. Both paths call metaUpdate once
 * per id and collect one MetaUpdateResult per id, sorted by compatibility, highest first.
 * metaUpdate loads the old metadata, lets the transformer from TransformerFactory fill a new
 * PrintMetadata, and then createNewPrintTemplate saves it under the old key plus "_NEW" unless a
 * template with that number already exists. The results go back to the caller as JSON under
 * TransformerConstants.META_UPDATE_RESULT_KEY, with progress reported along the way.
 */
package kd.bos.print.business.metedata.transformer;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.report.CellStyle;
import kd.bos.exception.KDException;
import kd.bos.isv.ISVService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.utils.SerializeUtils;
import kd.bos.print.business.designer.TplType;
import kd.bos.print.business.metedata.bean.DesignMetadata;
import kd.bos.print.business.metedata.bean.MetaUpdateResult;
import kd.bos.print.business.metedata.service.AbstractTplService;
import kd.bos.print.business.metedata.service.PrintTplService;
import kd.bos.print.business.utils.OldPrintTemplateUtil;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.threads.ThreadPools;

// 批量升级
public class MetaUpdateTask extends AbstractTask {

    /**
     * Static, so it is shared by every task instance; asynBatchHandler submits one FutureTask per
     * template id here, so the conversions of a large batch overlap.
     */
    public static final ExecutorService exec = ThreadPools.newCachedExecutorService("update");

    private static final String PROJECT_NAME = "bos-print-business";

    // 从旧元数据转换生成的新元数据模板key包含新后缀，以区分区域名称提示名后缀“新”
    private static final String UPDATE_KEY_SUFFIX = "_NEW";

    /**
     * Returns a localized pattern with one %s slot, which metaUpdate fills with the converted
     * template's name to form the new template's display name.
     */
    private String getUpdateNameSuffix() {
        //%s_新
        return ResManager.loadKDString("%s_新", "MetaUpdateTask_0", PROJECT_NAME);
    }



    /**
     * Saves the DesignMetadata record built in createNewPrintTemplate; it is per instance, so pool
     * tasks use the service of the instance created in asynBatchHandler.
     */
    private AbstractTplService<DesignMetadata> tplService = new PrintTplService();


    /**
     * Entity queried by number in createNewPrintTemplate to detect that a template with the new
     * key already exists.
     */
    private static final String PRINT_METEDATA = "bos_print_meta";

    /**
     * Written both into the template's data map and onto the saved DesignMetadata record.
     */
    private static String NEW_TPL_VERSION = "2";
    // 列表和卡片样式字段颜色
    private static final String Key_List_Color_Enable = "#1BA854";
    private static final String Key_List_Color_DisEnable = "#999999";
    private static final String Key_Card_Color_Enable = " #ffffff";
    private static final String Key_Card_Color_DisEnable = "#f2f2f2";

    private static final Log log = LogFactory.getLog(MetaUpdateTask.class);



    /**
     * The map must hold "tplIds" as a List<String>; progress is reported as 0 before any work and
     * 100 after the results are published, and the batch handlers report the steps in between.
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        feedbackProgress(0, ResManager.loadKDString("打印已进入任务执行环节。", "PrintDataProgressFormPlugin_0", "bos-form-mvc"), null);
        // Holds only the serialized result list, which feedbackCustomdata passes back to the
        // caller.
        HashMap<String, Object> result = new HashMap<>(2);

        List<String> tplIds = (List<String>) map.get("tplIds");
        List<MetaUpdateResult> metaUpdateResults = batchMetaUpdate(tplIds);

        String resultJson = JSONObject.toJSONString(metaUpdateResults);
        result.put(TransformerConstants.META_UPDATE_RESULT_KEY, resultJson);
        feedbackCustomdata(result);
        feedbackProgress(100, ResManager.loadKDString("打印已进入任务执行环节。", "PrintDataProgressFormPlugin_0", "bos-form-mvc"), null);
    }

    private List<MetaUpdateResult> batchMetaUpdate(List<String> tplIds) {
        // With exactly 100 ids the work still runs one id after another in the calling thread;
        // from 101 ids on it goes through the pool.
        if(tplIds.size() > 100){
            return asynBatchHandler(tplIds);
        }else {
            return synBatchHandler(tplIds);
        }
    }

    // 100以上，异步处理任务
    private List<MetaUpdateResult> asynBatchHandler(List<String> tplIds) {
        // ComputeTask is an inner class, so it needs an outer instance; its metaUpdate calls run
        // against this instance's tplService.
        MetaUpdateTask inst = new MetaUpdateTask();
        List<FutureTask<MetaUpdateResult>> taskList = new ArrayList<>(tplIds.size());
        // Every task is submitted before any result is awaited, so the conversions run
        // concurrently while the next loop waits.
        for (int i = 0; i < tplIds.size(); i++) {
            FutureTask<MetaUpdateResult> ft = new FutureTask<>(inst.new ComputeTask(tplIds.get(i)));
            taskList.add(ft);
            exec.submit(ft);
        }

        double n = 0;
        double size = tplIds.size();
        List<MetaUpdateResult> metaUpdateResults = new ArrayList<>();
        // Futures are awaited in submission order, which keeps the results aligned with tplIds; n
        // counts the futures reached so far, so n - 1 in the catch block is the index of the id
        // whose task failed.
        for (FutureTask<MetaUpdateResult> ft : taskList) {
            n = n + 1;
            try {
                MetaUpdateResult metaUpdateResult = ft.get();
                metaUpdateResults.add(metaUpdateResult);
                // Progress is the share of futures collected, e.g. 37 of 150 gives 24.67, rounded
                // to 25.
                double progress = n / size * 100;
                int pro = (int) Math.round(progress);
                feedbackProgress(pro, ResManager.loadKDString("打印已进入任务执行环节。", "PrintDataProgressFormPlugin_0", "bos-form-mvc"), null);
            } catch (InterruptedException | ExecutionException e) {
                log.error(e);
                MetaUpdateResult mResult = new MetaUpdateResult();
                mResult.setCompatibility(new BigDecimal(0));
                mResult.setTplId(tplIds.get((int) n - 1));
                mResult.setTplCode(tplIds.get((int) n - 1));
                mResult.setTplName(new LocaleString(""));
                mResult.setDifferenceAnalysis(ResManager.loadKDString("模板转换系统错误", "MetaUpdateTask_1", PROJECT_NAME));
                metaUpdateResults.add(mResult);
            }
        }
        // 排序
        try {
            // Orders the results by compatibility, highest first; any exception from sorting is
            // swallowed and the list is returned as it stands.
            metaUpdateResults.sort(Comparator.comparing(MetaUpdateResult::getCompatibility).reversed());
        } catch (Exception e) {
        }

        return metaUpdateResults;
    }

    /**
     * Callable that the pool runs for a single template id; it follows the same per-id branches as
     * synBatchHandler, so both paths produce the same kinds of results.
     */
    private class ComputeTask implements Callable<MetaUpdateResult> {
        private String tplId = "";

        public ComputeTask(String tplId) { this.tplId = tplId; }

        public String getTplId() {
            return tplId;
        }

        @Override
        public MetaUpdateResult call() throws Exception {
            // This lookup decides between the "metadata empty" result and a conversion, and it
            // supplies the id, key and name used in error results; metaUpdate loads the metadata
            // again itself.
            PrintMetadata meta = OldPrintTemplateUtil.findOldPrintMetadata(tplId);
            MetaUpdateResult metaUpdateResult;
            if (meta == null) {
                metaUpdateResult = new MetaUpdateResult();
                metaUpdateResult.setCompatibility(new BigDecimal(0));
                metaUpdateResult.setTplId(tplId);
                metaUpdateResult.setTplCode(tplId);
                metaUpdateResult.setTplName(new LocaleString(""));
                metaUpdateResult.setDifferenceAnalysis(ResManager.loadKDString("该模板元数据为空。", "MetaUpdateTask_2", PROJECT_NAME));
                return metaUpdateResult;
            }
            try {
                metaUpdateResult = metaUpdate(tplId);
            } catch (Exception ex) {
                metaUpdateResult = new MetaUpdateResult();
                metaUpdateResult.setCompatibility(new BigDecimal(0));
                metaUpdateResult.setTplId(meta.getId());
                metaUpdateResult.setTplCode(meta.getRootAp().getKey());
                metaUpdateResult.setTplName(meta.getRootAp().getName());
                metaUpdateResult.setDifferenceAnalysis(ResManager.loadKDString("模板转换系统错误", "MetaUpdateTask_1", PROJECT_NAME));
                log.error(ex);
                return metaUpdateResult;
            }
            // Turns a null from metaUpdate into the same system-error result that an exception
            // produces.
            if (metaUpdateResult == null) {
                metaUpdateResult = new MetaUpdateResult();
                metaUpdateResult.setCompatibility(new BigDecimal(0));
                metaUpdateResult.setTplId(meta.getId());
                metaUpdateResult.setTplCode(meta.getRootAp().getKey());
                metaUpdateResult.setTplName(meta.getRootAp().getName());
                metaUpdateResult.setDifferenceAnalysis(ResManager.loadKDString("模板转换系统错误", "MetaUpdateTask_1", PROJECT_NAME));
            }
            return metaUpdateResult;
        }
    }

    /**
     * Builds a cell style for field key and row i; a blank foreColor falls back to "#999999", the
     * same value as Key_List_Color_DisEnable.
     */
    protected CellStyle genStyle(String key, int i, String foreColor) {
        CellStyle cellStyle = new CellStyle();
        cellStyle.setFieldKey(key);
        cellStyle.setRow(i);
        cellStyle.setForeColor(StringUtils.isBlank(foreColor) ? "#999999" : foreColor);
        return cellStyle;
    }

    /**
     * Runs the same per-id logic as ComputeTask inline and reports progress after each id, e.g.
     * after 3 of 8 ids 37.5 is rounded to 38.
     */
    private List<MetaUpdateResult> synBatchHandler(List<String> tplIds) {
        double n = 0;
        double size = tplIds.size();
        List<MetaUpdateResult> metaUpdateResults = new ArrayList<>();

        for (String tplId : tplIds) {
            n = n + 1;

            PrintMetadata meta = OldPrintTemplateUtil.findOldPrintMetadata(tplId);
            // Without old metadata there is no root key or name, so the raw id serves as both id
            // and code.
            if (meta == null) {
                MetaUpdateResult mResult = new MetaUpdateResult();
                mResult.setCompatibility(new BigDecimal(0));
                mResult.setTplId(tplId);
                mResult.setTplCode(tplId);
                mResult.setTplName(new LocaleString(""));
                mResult.setDifferenceAnalysis(ResManager.loadKDString("该模板元数据为空。", "MetaUpdateTask_2", PROJECT_NAME));
                metaUpdateResults.add(mResult);

            } else {
                try {
                    MetaUpdateResult metaUpdateResult = metaUpdate(tplId);
                    metaUpdateResults.add(metaUpdateResult);
                } catch (Exception ex) {
                    MetaUpdateResult mResult = new MetaUpdateResult();
                    mResult.setCompatibility(new BigDecimal(0));
                    mResult.setTplId(meta.getId());
                    mResult.setTplCode(meta.getRootAp().getKey());
                    mResult.setTplName(meta.getRootAp().getName());
                    mResult.setDifferenceAnalysis(ResManager.loadKDString("模板转换系统错误", "MetaUpdateTask_1", PROJECT_NAME));
                    metaUpdateResults.add(mResult);
                    log.error(ex);
                }
            }
            double progress = n / size * 100;
            int pro = (int) Math.round(progress);
            feedbackProgress(pro, ResManager.loadKDString("打印已进入任务执行环节。", "PrintDataProgressFormPlugin_0", "bos-form-mvc"), null);
        }

        // sort
        try {
            metaUpdateResults.sort(Comparator.comparing(MetaUpdateResult::getCompatibility).reversed());
        } catch (Exception e) {
        }

        return metaUpdateResults;
    }


    /**
     * The new id is generated before the transform and serves both as the new metadata id and as
     * the id of the saved template.
     */
    public MetaUpdateResult metaUpdate(String tplId) {
        PrintMetadata meta = OldPrintTemplateUtil.findOldPrintMetadata(tplId);
        //1.get metaTransformer
        TransformerFactory transformerFactory = new TransformerFactory();
        Transformer transformer = null;
        String newTplId = DB.genStringId("t_svc_printmeta");
        // The factory exceptions are swallowed, which leaves transformer null; the Optional below
        // then yields a null result.
        try {
            transformer = transformerFactory.newTransformer();
        } catch (InstantiationException | IllegalAccessException e) {
        }
        // An empty target that the transformer writes the converted metadata into; everything
        // saved afterwards is read from it.
        kd.bos.print.api.metedata.PrintMetadata printMetadata = new kd.bos.print.api.metedata.PrintMetadata();
        //2.getMetaUpdateResult
        MetaUpdateResult metaUpdateResult = null;
        // 没有转换器时结果为null
        metaUpdateResult = Optional.ofNullable(transformer).map(
                (m) -> {
                    // newTplId用于 1. 新元数据id 2. 新模板id
                    return m.transform(newTplId, meta, printMetadata);
                }
        ).orElse(null);

        // A fresh result is used when no transformer was available or the transform returned null.
        if (metaUpdateResult == null) {
            metaUpdateResult = new MetaUpdateResult();
        }

        //3.保存元数据
        String metadataJson = SerializeUtils.toJsonString(printMetadata);
        Map<String, Object> sTpldata = (Map<String, Object>) SerializeUtils.fromJsonString(metadataJson, Map.class);
        // For example, the old key "invoice" gives "invoice_NEW", and the name is the converted
        // name set into the localized "%s_" pattern.
        String key = printMetadata.getKey() + UPDATE_KEY_SUFFIX;
        ILocaleString name = new LocaleString(String.format(getUpdateNameSuffix(), printMetadata.getName().getLocaleValue()));

        Map createResult = createNewPrintTemplate(newTplId, key, name, printMetadata.getEntityId(), printMetadata.getFormId(), sTpldata);
        // On a duplicate key this is the id of the template that already exists, not newTplId.
        metaUpdateResult.setNewTplId((String) createResult.get("tplId"));

        // 保存元数据时key重复
        if ("1".equals(createResult.get("error"))) {
            metaUpdateResult.setTplId(meta.getId());
            metaUpdateResult.setTplCode(meta.getRootAp().getKey());
            metaUpdateResult.setTplName(meta.getRootAp().getName());
            metaUpdateResult.setCompatibility(new BigDecimal(0));
            metaUpdateResult.setDifferenceAnalysis(ResManager.loadKDString("模板已经升级过，不允许再次升级", "MetaUpdateTask_3", PROJECT_NAME));
        }

        // The duplicate branch always sets a compatibility, so this branch applies only when the
        // transform left none; the new result drops the newTplId set above, although the template
        // was already saved.
        if (metaUpdateResult.getCompatibility() == null) {
            MetaUpdateResult emptyContentResult = new MetaUpdateResult();
            emptyContentResult.setTplId(meta.getId());
            emptyContentResult.setTplCode(meta.getRootAp().getKey());
            emptyContentResult.setTplName(meta.getRootAp().getName());
            emptyContentResult.setCompatibility(new BigDecimal(0));
            emptyContentResult.setDifferenceAnalysis(ResManager.loadKDString("模板没有内容，转换失败", "MetaUpdateTask_4", PROJECT_NAME));
            return emptyContentResult;
        }
        return metaUpdateResult;
    }

    /**
     * Returns a map whose "error" is "0", or "1" with the existing template's "tplId" when a
     * record of PRINT_METEDATA already has number key; only on success is the template saved,
     * adding "success", "tplId" and "printV" "B".
     */
    private Map createNewPrintTemplate(String tplId, String key, ILocaleString name, String entityId, String formId, Map<String, Object> sTpldata) {
        Map result = new HashMap<>();
        result.put("error", "0");
        // 根据number查询元数据是否存在
        QFilter[] qFilters = new QFilter[]{new QFilter("number", "=", key)};
        boolean exists = QueryServiceHelper.exists(PRINT_METEDATA, qFilters);
        if (exists) {
            // 根据number查询元数据
            QFilter[] qFilters1 = new QFilter[]{new QFilter("number", "=", key)};
            DynamicObject dynamicObject = QueryServiceHelper.queryOne(PRINT_METEDATA, "id", qFilters1);
            String existingTplId = (String) dynamicObject.get("id");
            // 元数据模板key重复，不允许再次升级
            result.put("error", "1");
            result.put("tplId", existingTplId);
            return result;
        }
        // 读取表单元数据获取应用id
        FormMetadata formMeta = (FormMetadata) MetadataDao.readMeta(entityId, MetaCategory.Form);
        String bizAppId = formMeta.getBizappId();
        long creator = RequestContext.get().getCurrUserId();
        long orgId = RequestContext.get().getOrgId();

        Map<String, Object> data = new HashMap<>(16);
        data.put("id", tplId);
        data.put("key", key);

        // 模板名称
        data.put("name", name);

        data.put("type", TplType.PrintTpl.toString());

        //源模板id
        data.put("stplId", " ");

        data.put("entityId", entityId);
        data.put("formId", formId);
        data.put("bizappId", bizAppId);

        //模板版本
        data.put("version", NEW_TPL_VERSION);

        data.put("refDs", null);
        data.put("customDs", null);

        //页面相关的配置
        if (sTpldata != null) {
            Map paper = (Map) sTpldata.get("paper");
            paper.put("key", key);
            paper.put("name", name);
            data.put("paper", paper);
            data.put("pages", sTpldata.get("pages"));
            data.put("stplId", sTpldata.get("id"));

            Object refDs = sTpldata.get("refDs");
            // refDs and customDs stay null in the data map unless the converted data provides
            // them.
            if (refDs != null) {
                data.put("refDs", refDs);
            }

            Object customDs = sTpldata.get("customDs");
            if (customDs != null) {
                data.put("customDs", customDs);
            }

        } else {
            // 默认A4纸张
            Map<String, Object> paper = new HashMap<>();
            paper.put("id", tplId);
            paper.put("key", key);

            paper.put("name", name);


            paper.put("type", "Paper");
            paper.put("paperType", "A4");
            paper.put("width", 210);
            paper.put("height", 297);
            paper.put("paperDirection", "vertical");
            paper.put("economicType", "");
            paper.put("marginTop", 20);
            paper.put("marginBottom", 20);
            paper.put("marginLeft", 17);
            paper.put("marginRight", 17);
            paper.put("inteFormat", "zh_CN");
            paper.put("backgroundImg", "");

            data.put("paper", paper);

            // pages
            List pages = new ArrayList<>();
            // pages is a list of pages, each itself a list, so the default is a single empty page.
            pages.add(Collections.EMPTY_LIST);
            data.put("pages", pages);
        }

        // In the saved record, id and masterid are both tplId, number is the new key, type "B"
        // matches the returned "printV", status is "C" and enable is "1".
        DesignMetadata dMetadata = new DesignMetadata();
        dMetadata.setId(tplId);
        dMetadata.setMasterid(tplId);
        dMetadata.setNumber(key);
        dMetadata.setStplId((String) data.get("stplId"));
        dMetadata.setName(name.getLocaleValue());
        dMetadata.setlName(name);
        dMetadata.setFormId(formId);

        dMetadata.setCreator(creator);
        dMetadata.setModifier(creator);
        dMetadata.setType("B");
        dMetadata.setBizappid(bizAppId);
        dMetadata.setCreatetime(new Date());
        dMetadata.setModifytime(new Date());
        dMetadata.setOrg(orgId);

        // The whole data map, including the paper and pages, is stored as JSON in the record's
        // data field.
        dMetadata.setData(SerializationUtils.toJsonString(data));
        dMetadata.setStatus("C");
        dMetadata.setEnable("1");

        dMetadata.setVersion(NEW_TPL_VERSION);

        dMetadata.setIsv(ISVService.getISVInfo().getId());
        tplService.saveWithEnable(dMetadata);

        result.put("success", Boolean.TRUE);
        result.put("tplId", tplId);
        result.put("printV", "B");

        return result;
    }
}
