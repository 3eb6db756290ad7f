/*
 * Saves, updates and loads print template design metadata. Each save inserts a matching row into a
 * management table, and each update refreshes that row. Loading a template's data source tree
 * merges the main source, referenced sources and custom sources. Decimal fields in the tree are
 * then marked with whether their form hides trailing zeros, and registered facades may replace the
 * result. Imports either update by id or save by number, depending on a per-user setting. Writes
 * that touch several tables run inside a required transaction, so the metadata, locale and
 * management rows commit together.
 */
package kd.bos.print.business.metedata.service;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid8;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.isv.ISVService;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.api.facade.IPrtDataSourceFacade;
import kd.bos.print.api.facade.PrtFacadeFactory;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.MetadataUtil;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.Paper;
import kd.bos.print.api.utils.ConfigConstUtil;
import kd.bos.print.api.utils.SerializeUtils;
import kd.bos.print.business.designer.OpResult;
import kd.bos.print.business.designer.datasource.DataSourceInfo;
import kd.bos.print.business.designer.datasource.DsType;
import kd.bos.print.business.designer.datasource.PrintDataSourceUtil;
import kd.bos.print.business.designer.datasource.PrtDataSourceUtil;
import kd.bos.print.business.designer.plugin.NumberCheckUtils;
import kd.bos.print.business.metedata.PrintMetadataUtil;
import kd.bos.print.business.metedata.bean.AbstractDesignMetadataL;
import kd.bos.print.business.metedata.bean.DesignMetadata;
import kd.bos.print.business.metedata.bean.DesignMetadataL;
import kd.bos.print.business.orgctrl.OrgCtrlUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.bos.svc.util.print.UpdateLocalNameUtil;

/**
 * Specialises the generic template service for DesignMetadata. Every save or update also keeps the
 * management row keyed by fprinttplid in step with the template.
 */
public class PrintTplService extends AbstractTplService<DesignMetadata> {

    /**
     * The management table has one row per template, linked by fprinttplid. Its locale table holds
     * that row's multilingual name, keyed by the management row's BIGINT id.
     */
    private static final String MANAGE_TPL_TABLENAME = "t_bas_printtplinfo";
    private static final String MANAGE_TPL_TABLENAME_L = "t_bas_printtplinfo_l";
    /**
     * Entity key used to load the management record when its localized name is refreshed.
     */
    private static final String MANAGE_TPL = "bos_manageprinttpl";

    /**
     * Static, so the ORM entity types are resolved at most once and then shared by every instance
     * of the service.
     */
    private static IDataEntityType tplType = null;
    private static IDataEntityType tplTypeL = null;

    private static final String PROJECT_NAME = "bos-print-business";

    /**
     * Per-instance cache keyed by form number. Each value maps a decimal field key to that field's
     * noDisplayScaleZero flag, so a form's metadata is read once per service instance.
     */
    private Map<String, Map<String, Boolean>> showScaleZeroCacheMap = new HashMap<>(16);

    @Override
    public IDataEntityType getDataEntityType() {
        // Lazy resolution: the first call builds the type from the DesignMetadata class and later
        // calls reuse it.
        if (tplType == null) {
            tplType = OrmUtils.getDataEntityType(DesignMetadata.class);
        }
        return tplType;
    }

    @Override
    public IDataEntityType getDataEntityLType() {
        if (tplTypeL == null) {
            tplTypeL = OrmUtils.getDataEntityType(DesignMetadataL.class);
        }
        return tplTypeL;
    }

    /**
     * Returns the data source tree that the designer shows for entityId. Errors from referenced
     * sources go into opResult instead of aborting, so the remaining sources still load.
     */
    @Override
    public List loadDataSource(String entityId, List<Map> refDsList, List<Map> customDsList,
        OpResult opResult) {

        // The configuration switch decides which builder produces the main tree. Its workflow flag
        // is copied into the result before the other sources are appended.
        DataSourceInfo dsInfo = loadMainDs(entityId);
        List dataSource = dsInfo.getDataSource();
        opResult.setContainWf(dsInfo.isContainWf());
        // 添加引入数据源
        if (refDsList != null && !refDsList.isEmpty()) {
            for (Map ds : refDsList) {
                String refEntityId = (String)ds.get("entityId");
                try {
                    // Each referenced entity's nodes are appended to the same list as the main
                    // source. A failure marks the result unsuccessful but the loop continues with
                    // the next reference.
                    List dsDataSource = loadRefDs(refEntityId);
                    dataSource.addAll(dsDataSource);
                } catch (KDBizException e) {
                    opResult.setSuccess(false);
                    // Error code "3" gets a localized "does not exist" message. The source name in
                    // that message is the alias in the current request language, so a missing
                    // alias entry for that language prints null.
                    if ("3".equals(e.getErrorCode().getCode())) {
                        Map alias = (Map)ds.get("alias");
                        String dsName = (String)alias.get(RequestContext.get().getLang().toString());
                        String msg =
                            ResManager.loadKDString("引入数据源“%s”不存在。", "PrintTplService_0", PROJECT_NAME);
                        opResult.addErrMsg(String.format(msg, dsName));
                    } else {
                        opResult.addErrMsg(e.getMessage());
                    }
                }
            }
        }
        if (customDsList != null && !customDsList.isEmpty()) {
            // 构建自定义数据源树
            List dsDataSource = PrintDataSourceUtil.buildCustomDataSource(customDsList);
            dataSource.addAll(dsDataSource);
        }
        // Only top-level Main, Ref and Report nodes are annotated, and their Key is taken as the
        // form number. Nodes that are not maps, or that have no usable type code or key, are left
        // untouched.
        for (Object source : dataSource) {
            if (!(source instanceof Map)) {
                continue;
            }
            Map<String, Object> sourceMap = (Map)source;
            Object type = sourceMap.get("DsType");
            String dsTypeCode = getDsTypeCode(type);
            if (StringUtils.isBlank(dsTypeCode)) {
                continue;
            }
            if (DsType.Main.getCode().equals(dsTypeCode) || DsType.Ref.getCode().equals(dsTypeCode)
                || DsType.Report.getCode().equals(dsTypeCode)) {
                Object formId = sourceMap.get("Key");

                if (StringUtils.isBlank(formId)) {
                    continue;
                }
                Map<String, Boolean> noShowScaleZeroMap = getNoShowScaleZeroMap((String)formId);
                putShowScaleZeroToItems(noShowScaleZeroMap, sourceMap);
            }
        }
        // The registered facades are asked in order. The first one that returns a non-null list
        // replaces the whole tree, and the later facades are never called. If every facade returns
        // null, the merged list is returned.
        List<IPrtDataSourceFacade> prtDataSourceServices = PrtFacadeFactory.getAllPrtDataSourceFacades();
        if (prtDataSourceServices != null && !prtDataSourceServices.isEmpty()) {
            for (IPrtDataSourceFacade prtDataSourceService : prtDataSourceServices) {
                List list = prtDataSourceService.buildCustomDs(entityId, dataSource);
                if (list != null) {
                    return list;
                }
            }
        }
        return dataSource;
    }

    /**
     * Walks a node's Items and sets IgnoreTailZero on each field found in the map. Nested Entry,
     * Subentry and ReportEntry nodes are searched recursively with the same form's map, so entry
     * fields get the flag too.
     */
    private void putShowScaleZeroToItems(Map<String, Boolean> noShowScaleZeroMap, Map<String, Object> sourceMap) {
        List<Map<String, Object>> items = (List<Map<String, Object>>)sourceMap.get("Items");
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        for (Map<String, Object> item : items) {
            Object fieldKey = item.get("Key");
            // A missing IsField key counts as false. Such an item falls to the else branch, where
            // it is treated as a possible nested container.
            Boolean isField = (Boolean)item.getOrDefault("IsField", false);
            if (isField && noShowScaleZeroMap.containsKey(fieldKey)) {
                Boolean noShowScaleZero = noShowScaleZeroMap.get(fieldKey);
                item.put("IgnoreTailZero", noShowScaleZero);
            } else {
                Object type = item.get("DsType");
                String dsTypeCode = getDsTypeCode(type);
                if (StringUtils.isBlank(dsTypeCode)) {
                    continue;
                }
                if (DsType.Entry.getCode().equals(dsTypeCode) || DsType.Subentry.getCode().equals(dsTypeCode)
                    || DsType.ReportEntry.getCode().equals(dsTypeCode)) {
                    putShowScaleZeroToItems(noShowScaleZeroMap, item);
                }
            }
        }
    }

    /**
     * Accepts either a DsType enum or its string code. Null or any other type gives an empty
     * string, which callers treat as a reason to skip the node.
     */
    private String getDsTypeCode(Object type) {
        String dsTypeCode = "";
        if (type instanceof DsType) {
            DsType dsType = (DsType)type;
            dsTypeCode = dsType.getCode();
        } else if (type instanceof String) {
            dsTypeCode = type.toString();
        }
        return dsTypeCode;
    }

    /**
     * Reads both the form metadata and the entity metadata for the form number and pairs each
     * field control with its entity field. Only decimal fields are kept, because the trailing-zero
     * flag only matters for them. For example, a decimal field "amount" whose control has
     * noDisplayScaleZero set gives {"amount": true}.
     */
    private Map<String, Boolean> getNoShowScaleZeroMap(String formId) {
        Map<String, Boolean> showScaleZeroMap = showScaleZeroCacheMap.get(formId);
        if (showScaleZeroMap != null) {
            return showScaleZeroMap;
        }
        showScaleZeroMap = new HashMap<>(16);
        FormMetadata formMetadata = (FormMetadata)MetadataDao.readMeta(MetadataDao.getIdByNumber(formId, MetaCategory.Form), MetaCategory.Form);
        EntityMetadata entityMetadata =
            (EntityMetadata)MetadataDao.readMeta(MetadataDao.getIdByNumber(formId, MetaCategory.Entity), MetaCategory.Entity);
        formMetadata.createIndex();
        List<ControlAp<?>> controlAps = formMetadata.getItems();
        for (ControlAp<?> controlAp : controlAps) {
            if (!(controlAp instanceof FieldAp)) {
                continue;
            }
            FieldAp fieldAp = (FieldAp)controlAp;
            boolean noDisplayScaleZero = fieldAp.isNoDisplayScaleZero();
            String key = fieldAp.getKey();
            // The control key is used to find the entity field. Controls with no matching field,
            // or with a non-decimal field, add nothing to the map.
            Field<?> field = entityMetadata.getFieldByKey(key);
            if (field == null || !(field instanceof DecimalField)) {
                continue;
            }
            String fieldKey = field.getKey();
            showScaleZeroMap.put(fieldKey, noDisplayScaleZero);
        }
        // The map is cached even when it is empty, so forms without decimal fields are not read
        // again.
        showScaleZeroCacheMap.put(formId, showScaleZeroMap);
        return showScaleZeroMap;
    }

    /**
     * Pre-save check for the designer. It returns string values: "success" is "true" or "false",
     * and "message" is empty on success. The first failing check ends the method with its own
     * localized message.
     */
    @Override
    public Map beforeSave(Map<String, Object> content) {
        Map result = new HashMap<String, String>();
        result.put("success", "true");
        result.put("message", "");
        String id = (String)content.get("id");
        QFilter qFilter = new QFilter("id", "=", id);
        DynamicObject record = QueryServiceHelper.queryOne(getMetedataKey(), "id,number,tpltype,isv", new QFilter[] {qFilter});
        if (record == null) {
            result.put("success", "false");
            // 模板不存在，或已被删除。
            result.put("message", ResManager.loadKDString("模板不存在，或已被删除。", "PrintDesignerPlugin_2", PROJECT_NAME));
            return result;
        }
        String isv = record.getString("isv");
        String tpltype = record.getString("tpltype");
        // Because && binds tighter than ||, saving is refused in two cases. The first is a
        // template that belongs to a different ISV than the current one. The second is any
        // template of type "1", whatever its ISV.
        if (StringUtils.isNotBlank(isv) && !isv.equals(ISVService.getISVInfo().getId()) || "1".equals(tpltype)) {
            result.put("success", "false");
            // "系统预置模板不支持修改，可通过复制模板后修改。"
            result.put("message",
                ResManager.loadKDString("系统预置模板不支持修改，可通过复制模板后修改。", "PrintDesignerPlugin_14", PROJECT_NAME));
            return result;
        }
        // 组织隔离检查
        boolean checkResult = OrgCtrlUtil.checkPrintTemplateCanSave(id);
        if (!checkResult) {
            result.put("success", "false");
            // 当前套打模版创建组织和当前组织不一致，不能进行保存。
            result.put("message",
                ResManager.loadKDString("当前套打模版创建组织和当前组织不一致，不能进行保存。", "FormDesignerPlugin_33", "bos-designer-plugin"));
            return result;
        }
        return result;
    }

    /**
     * Parses the designer content into PrintMetadata and validates its number. It then merges the
     * edited locale values and writes everything in one transaction. The returned object carries
     * the merged locale map back to the caller.
     */
    @Override
    public PrintTplObj updatePrintMeta(Map<String, Object> content, String localValueStr, String curLang) {
        PrintMetadata printMetadata = PrintMetadataUtil.parseMetadata(content, curLang);
        // 模板编码规则校验
        Tuple<Boolean, String> checkResult = NumberCheckUtils.validateIsv(printMetadata.getKey());
        if (!checkResult.item1) {
            // The validator's message is passed as the resource text, so the thrown message is
            // whatever the validator returned.
            throw new KDBizException(
                ResManager.loadKDString(checkResult.item2, "NewPrintTplGuidePlugin_8", PROJECT_NAME));
        }
        // 合并资源
        Map<String, Map<String, Object>> localeValueMap =
            (Map<String, Map<String, Object>>)SerializeUtils.fromJsonString(localValueStr, Map.class);
        // item1 holds the flat locale data written to the locale table, and item2 holds the
        // LocaleValue map returned to the designer.
        Tuple<Map<String, String>, Map<String, LocaleValue>> tuple =
            MetadataUtil.mergeBuildDataMap(printMetadata, localeValueMap, curLang);
        Map<String, LocaleValue> newLocalValueMap = tuple.item2;
        Map<String, String> localeDataMap = tuple.item1;

        // 更新业务模板元数据。
        String metaTableL = PRINT_METEDATA_TABLE + "_L";
        try (TXHandle tx = TX.required()) {
            String sql = "update %s set fdata=?,fnumber=?,fstplid=?,fmodifierid=?,fmodifytime=?,fmodify_v=? where fid=? ";
            sql = String.format(sql, PRINT_METEDATA_TABLE);
            SqlParameter[] params = new SqlParameter[7];
            params[0] = new SqlParameter("fdata", java.sql.Types.LONGNVARCHAR, printMetadata.toString());
            params[1] = new SqlParameter("fnumber", java.sql.Types.VARCHAR, printMetadata.getKey());
            params[2] = new SqlParameter("fstplid", java.sql.Types.VARCHAR,
                StringUtils.isBlank(printMetadata.getStplId()) ? " " : printMetadata.getStplId());
            params[3] = new SqlParameter("fmodifierid", java.sql.Types.BIGINT, RequestContext.get().getCurrUserId());
            params[4] = new SqlParameter("fmodifytime", java.sql.Types.VARCHAR, new Date());
            // fmodify_v takes the current time in milliseconds, so each update writes a new,
            // larger version value than the one before.
            params[5] = new SqlParameter("fmodify_v", java.sql.Types.BIGINT, System.currentTimeMillis());
            params[6] = new SqlParameter("fid", java.sql.Types.VARCHAR, printMetadata.getId());
            DB.execute(DBRoute.basedata, sql, params);
            UpdateLocalNameUtil.updateLocaleData(printMetadata.getId(), java.sql.Types.VARCHAR,
                printMetadata.getName(), localeDataMap, metaTableL);

            // 更新管理模板
            updateManagetpl(printMetadata.getId(), printMetadata.getKey(), printMetadata.getName());

            // 清除缓存
            DataEntityCacheManager cacheManager = new DataEntityCacheManager(PRINT_METEDATA_TABLE);
            // The cached entity for this id is evicted after the write, so the next read loads the
            // updated row from the database.
            cacheManager.removeByPrimaryKey(new Object[] {printMetadata.getId()});
        }
        return new PrintTplObj(printMetadata, newLocalValueMap);
    }

    /**
     * Forces template type "0" before the save. enable is set to "1" only after super.save, so
     * that value reaches the management row inserted next.
     */
    @Override
    public void save(DesignMetadata metadata) {
        try (TXHandle tx = TX.required()) {
            metadata.setTplType("0");
            super.save(metadata);
            metadata.setEnable("1");
            insertManagetpl(metadata);
        }
    }

    @Override
    public void save(DesignMetadata designMeta, List<AbstractDesignMetadataL> metadataLs) {
        try (TXHandle tx = TX.required()) {
            designMeta.setTplType("0");
            super.save(designMeta, metadataLs);

            designMeta.setEnable("1");
            insertManagetpl(designMeta);
        }
    }

    /**
     * Unlike save, this keeps the caller's enable value, so the management row records whatever
     * enable state the metadata already carries.
     */
    @Override
    public void saveWithEnable(DesignMetadata metadata) {
        metadata.getId();
        try (TXHandle tx = TX.required()) {
            metadata.setTplType("0");
            super.save(metadata);

            insertManagetpl(metadata);
        }
    }

    @Override
    public void update(DesignMetadata metadata) {
        try (TXHandle tx = TX.required()) {
            // A blank template type defaults to "0" before the update; any existing type is kept.
            if (StringUtils.isBlank(metadata.getTplType())) {
                // 未设置模板类型时默认为"0"
                metadata.setTplType("0");
            }
            super.update(metadata);
            updateManagetpl(metadata.getId(), metadata.getNumber(), metadata.getlName());
        }
    }

    /**
     * Inserts the management row for a newly saved template. The row gets a fresh long id, type
     * "B", and the current user as both creator and modifier. It is linked to the template through
     * fprinttplid.
     */
    private void insertManagetpl(DesignMetadata metadata) {
        String printMetaId = metadata.getId();
        String enable = metadata.getEnable();
        String printFormId = metadata.getFormId();
        String number = metadata.getNumber(); // 模板编码
        String insertSql =
            "insert into %s (fid, fprinttplid, fbillformid, fcreatetime, fmodifytime,fmodifierid,fcreatorid, fenable,ftype,fnumber) values (?, ?, ?, ?, ?, ?, ?, ?,?,?)";
        insertSql = String.format(insertSql, MANAGE_TPL_TABLENAME);
        long id = DB.genLongId(MANAGE_TPL_TABLENAME);
        String creator = RequestContext.get().getUserId();
        SqlParameter[] params = new SqlParameter[10];
        params[0] = new SqlParameter("fid", java.sql.Types.BIGINT, id);
        params[1] = new SqlParameter("fprinttplid", java.sql.Types.VARCHAR, printMetaId);
        params[2] = new SqlParameter("fbillformid", java.sql.Types.VARCHAR, printFormId);
        params[3] = new SqlParameter("fcreatetime", java.sql.Types.DATE, new Date());
        params[4] = new SqlParameter("fmodifytime", java.sql.Types.DATE, new Date());
        params[5] = new SqlParameter("fmodifierid", java.sql.Types.BIGINT, creator);
        params[6] = new SqlParameter("fcreatorid", java.sql.Types.BIGINT, creator);
        params[7] = new SqlParameter("fenable", java.sql.Types.VARCHAR, enable);
        params[8] = new SqlParameter("ftype", java.sql.Types.VARCHAR, "B");
        params[9] = new SqlParameter("fnumber", java.sql.Types.VARCHAR, number);
        DB.execute(DBRoute.basedata, insertSql, params);
        ILocaleString localeName = metadata.getlName();
        // The localized name is written under the new management row's id, so it has to run after
        // the insert that creates that id.
        UpdateLocalNameUtil.updateLocaleName(id, java.sql.Types.BIGINT, localeName, MANAGE_TPL_TABLENAME_L);
    }

    /**
     * The SQL update sets only the time, modifier and number. The name lives in the locale table
     * and is written under the management record's primary key. If no management record exists for
     * the template, the name update is skipped.
     */
    private void updateManagetpl(String printMetaId, String number, Map localName) {
        String creator = RequestContext.get().getUserId();
        // 更新模板名称，模板编号
        String updateSql =
            "update %s set  fmodifytime = ?,fmodifierid= ?,fnumber= ? where fprinttplid = ?";
        SqlParameter[] params = new SqlParameter[4];
        params[0] = new SqlParameter("fmodifytime", java.sql.Types.DATE, new Date());
        params[1] = new SqlParameter("fmodifierid", java.sql.Types.BIGINT, creator);
        params[2] = new SqlParameter("fnumber", java.sql.Types.VARCHAR, number);
        params[3] = new SqlParameter("fprinttplid", java.sql.Types.VARCHAR, printMetaId);
        updateSql = String.format(updateSql, MANAGE_TPL_TABLENAME);
        DB.execute(DBRoute.basedata, updateSql, params);
        // 查询管理模板记录，更新其多语言名称
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(MANAGE_TPL, "id", new QFilter[] {
            new QFilter("printtplid", "=", printMetaId)
        });
        if (dynamicObject != null) {
            UpdateLocalNameUtil.updateLocaleName(dynamicObject.getPkValue(), java.sql.Types.BIGINT, localName,
                MANAGE_TPL_TABLENAME_L);
        }
    }

    private DataSourceInfo loadMainDs(String entityId) {
        // The configuration switch chooses between the simple data source builder and the full
        // builder.
        if (ConfigConstUtil.isUseSimpleDs()) {
            return PrtDataSourceUtil.buildDataSource(entityId);
        }
        return PrintDataSourceUtil.buildDataSource(entityId);
    }

    private List loadRefDs(String entityId) {
        return PrtDataSourceUtil.loadRefDs(entityId);
    }

    /**
     * Import entry point. Import type "0" is an update import, which matches an existing template
     * by id. Any other type matches by number and always ends in a new save.
     */
    @Override
    public void saveOrUpdate(DesignMetadata designMeta) {

        String importType = getImportType();

        boolean isUpdateImport = isUpdateImport(importType);

        QFilter qFilter = getQFilter(isUpdateImport, designMeta);

        DynamicObject printTplDynamicObject =
            QueryServiceHelper.queryOne(getMetedataKey(), "id,number,tpltype,isv", new QFilter[] {
                qFilter
            });

        if (isUpdateImport) {

            // The number is validated before any write, so an invalid number stops the import with
            // no changes.
            Tuple<Boolean, String> checkResult = NumberCheckUtils.validateIsv(designMeta.getNumber());
            if (!checkResult.item1) {
                throw new KDBizException(checkResult.item2);
            }

            saveOrUpdateById(designMeta, printTplDynamicObject);
            return;
        }

        saveByNumber(designMeta, printTplDynamicObject);
    }

    private QFilter getQFilter(boolean isUpdateImport, DesignMetadata designMeta) {
        if (isUpdateImport) {
            return new QFilter("id", "=", designMeta.getId());
        }
        return new QFilter("number", "=", designMeta.getNumber());
    }

    /**
     * 根据模版编码，保存数据
     * 
     * @param designMeta 设计模版数据
     * @param printTplDynamicObject 打印模版数据
     */
    private void saveByNumber(DesignMetadata designMeta, DynamicObject printTplDynamicObject) {

        // create

        if (printTplDynamicObject == null) {

            // No template has this number, so it is saved as new. If the incoming id already
            // belongs to another template, a fresh id is generated and written into the stored
            // JSON, so the two templates do not collide.
            Tuple<Boolean, String> checkResult = NumberCheckUtils.validateIsv(designMeta.getNumber());
            if (!checkResult.item1) {
                throw new KDBizException(checkResult.item2);
            }
            // 校验id是否重复
            QFilter qFilter = getQFilter(true, designMeta);
            DynamicObject obj =
                QueryServiceHelper.queryOne(getMetedataKey(), "id,number,tpltype,isv", new QFilter[] {
                    qFilter
                });

            if (obj != null) {
                String newId = DB.genStringId(PRINT_METEDATA_TABLE);
                designMeta.setId(newId);
                String newData = rebuildMetadata(designMeta, newId, designMeta.getNumber());
                designMeta.setData(newData);
            }

            save(designMeta);
            return;
        }

        // rebuild
        String newId = DB.genStringId(PRINT_METEDATA_TABLE);
        String prefix = "prt_";
        // 金蝶ISV环境使用kdprint_前缀
        if (NumberCheckUtils.isKingdeeISV()) {
            prefix = "kdprint_";
        }
        String newNumber = prefix + Uuid8.generateShortUuid().toLowerCase(Locale.ENGLISH);
        designMeta.setId(newId);
        designMeta.setNumber(newNumber);
        String newData = rebuildMetadata(designMeta, newId, newNumber);

        designMeta.setData(newData);
        save(designMeta);
    }

    /**
     * Rewrites the serialized metadata so that the metadata id, its key and its paper key all
     * match the new id and number. Without this, the stored JSON would still point at the old
     * template.
     */
    private String rebuildMetadata(DesignMetadata designMeta, String newId, String newNumber) {
        String data = designMeta.getData();

        PrintMetadata printMetadata = PrintMetadataUtil.parseMetadata(data);
        printMetadata.setId(newId);
        printMetadata.setKey(newNumber);
        Paper paper = printMetadata.getPaper();
        paper.setKey(newNumber);
        printMetadata.setPaper(paper);
        return SerializationUtils.toJsonString(printMetadata);
    }

    /**
     * An existing template must pass the type and ISV permission check before it is overwritten. A
     * missing one is inserted through save, which also creates its management row.
     */
    private void saveOrUpdateById(DesignMetadata designMeta, DynamicObject printTplDynamicObject) {
        if (printTplDynamicObject != null) {
            // 检查套打模板修改权限
            checkTplTypeAndIsv(printTplDynamicObject.getString("tpltype"),printTplDynamicObject.getString("isv"));

            update(designMeta);
        } else {
            save(designMeta);
        }
    }

    /**
     * Reads the user's import preference and falls back to "0" when it is unset.
     */
    private String getImportType() {
        String importType =
            UserConfigServiceHelper.getSetting(RequestContext.get().getCurrUserId(), "print_tpl_import_type_key");
        if (StringUtils.isBlank(importType)) {
            importType = "0";
        }
        return importType;
    }

    /**
     * 是否更新导入
     */
    private boolean isUpdateImport(String importType) {
        // An unset preference resolves to "0", so by default imports update existing templates by
        // id.
        return StringUtils.equals("0", importType);
    }
}
