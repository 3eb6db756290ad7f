/*
 * Builds the print designer's field tree for a form and caches it in a distributed cache. It
 * resolves the form number from the entity id and reads the design metadata. It then assembles a
 * system-fields node and, depending on the form's model type, a main node, and stores the result
 * as JSON. Entries are keyed by form number plus a suffix and checked against the form's runtime
 * metadata version and the dsVer constant. On every call, including cache hits, a workflow node is
 * built fresh and inserted into the main node.
 */
package kd.bos.print.business.designer.datasource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.print.api.utils.SerializeUtils;
import kd.bos.print.business.designer.datasource.simple.ReportDsBuilder;
import kd.bos.svc.acl.AclAdapter;

public class PrintDataSourceUtil {

    /**
     * 数据源构造者缓存
     */
    private static Map<String, IDsBuilder> builderCache = new ConcurrentHashMap<>(16);
    private static final String PROJECT_NAME = "bos-print-business";
    /**
     * Shared distributed cache region; every data-source entry here lives under the "PrtDsGroup"
     * group.
     */
    private static final DistributeSessionlessCache cache = AclAdapter.getCacheService().getDistributeSessionlessCache("CachePrtRegion");
    /**
     * Stored in each cached DataSourceInfo; an entry whose stored dsVer differs from this constant
     * is dropped on read.
     */
    private static final String dsVer = "1.0.09";
    private static final Log log = LogFactory.getLog(PrintDataSourceUtil.class);

    /**
     * Returns the cached builder for dsType, creating it on first use; any DsType not matched
     * below throws KDBizException.
     */
    public static IDsBuilder getBuilder(DsType dsType) {
        String dsKey = dsType.toString();
        IDsBuilder builder = builderCache.get(dsKey);
        if (builder != null) {
            return builder;
        }
        if (dsType == DsType.Sys) {
            builderCache.put(dsKey, new SystemDsBuilder());
        } else if (dsType == DsType.Attach) {
            builderCache.put(dsKey, new AttachDsBuilder());
        } else if (dsType == DsType.Report) {
            builderCache.put(dsKey, new ReportDsBuilder());
        } else if (dsType == DsType.Head) {
            builderCache.put(dsKey, new MainDsBuilder());
        } else if (dsType == DsType.Entry) {
            // Entry and Subentry share the EntryDsBuilder class but are keyed separately, each
            // instance built with its own type.
            builderCache.put(dsKey, new EntryDsBuilder(dsType));
        } else if (dsType == DsType.Subentry) {
            builderCache.put(dsKey, new EntryDsBuilder(dsType));
        } else if (dsType == DsType.Approveline || dsType == DsType.Approveactivity) {
            builderCache.put(dsKey, new WorkflowDsBuilder());
        } else if (dsType == DsType.Custom) {
            builderCache.put(dsKey, new CustomDsBuilder());
        } else {
            throw new KDBizException("unknow datasource");
        }
        return builderCache.get(dsKey);
    }

    public static DataSourceInfo buildDataSource(String entityId) {

        // A blank number means the entity id no longer resolves to a form, so the template's bound
        // data source is reported missing.
        String formId = MetadataDao.getNumberById(entityId);
        if (StringUtils.isBlank(formId)) {
            String msg = ResManager.loadKDString("当前模版绑定的数据源不存在。"
                    , "PrintDataSourceUtil_3"
                    , PROJECT_NAME);
            throw new KDBizException(msg);
        }
        String cacheKey = formId + "_ds";

        // 使用字段版本号
        String runtimeMetaVersion = EntityMetadataCache.getRuntimeMetadataVersion(formId);
        // Strips dots, hyphens, colons and whitespace so the version compares as one token, e.g.
        // "1.2-3" becomes "123".
        runtimeMetaVersion = runtimeMetaVersion.replaceAll("(\\.|-|:|\\s+)", "");

        List<Map<String, Object>> dataSources = null;
        // A hit requires both the runtime version and dsVer to match, otherwise
        // getDatasourceFromCache evicts the entry and the tree is rebuilt below.
        DataSourceInfo dsInfo = getDatasourceFromCache(cacheKey, runtimeMetaVersion);
        if (dsInfo != null) {
            dataSources = dsInfo.getDataSource();
        } else {
            dataSources = new ArrayList<>();
            MetadataReader reader = new MetadataReader(false);
            // The design-time metadata is read only on a cache miss; its model type decides which
            // nodes are built.
            EntityMetadata entityMetadata = (EntityMetadata) reader.readMeta(entityId, OrmUtils.getDataEntityType(DesignEntityMeta.class), true);
            String modelType = entityMetadata.getModelType();

            // sys
            BaseDsBuilder sysBuilder = (BaseDsBuilder) getBuilder(DsType.Sys);
            // The system node is always first, so when a main node is added it sits at index 1.
            dataSources.add(sysBuilder.build());

            // main
            if (!"ReportFormModel".equals(modelType)) {
                // A new MainDsBuilder per call because it is configured with this entity's id,
                // number and metadata, unlike the shared builders from getBuilder.
                MainDsBuilder builder = new MainDsBuilder();
                builder.setEntityId(entityId).setEntityNum(formId);
                if ("DynamicFormModel".equals(modelType)) {
                    // For dynamic forms the main node is built without checking fields against the
                    // database; base and bill forms keep the default check.
                    builder.setEntityMetadata(entityMetadata).setDsType(DsType.Main).setCheckDBField(false);
                    dataSources.add(builder.build());
                } else if ("BaseFormModel".equals(modelType) || "BillFormModel".equals(modelType)) {
                    builder.setEntityMetadata(entityMetadata).setDsType(DsType.Main);
                    dataSources.add(builder.build());
                }
            }
            // The tree is serialized into the cache before any workflow node is added, so the
            // cached JSON never contains workflow data.
            dsInfo = new DataSourceInfo(entityId, formId, modelType, dataSources, runtimeMetaVersion, dsVer);
            // 缓存设置的有效期是5天
            cacheDatasource(cacheKey, dsInfo);
        }
        // 审批流数据源不缓存，每次单独构造
        if ("BaseFormModel".equals(dsInfo.getModelType()) || "BillFormModel".equals(dsInfo.getModelType())) {
            // Workflow presence is checked on every call, for cached and fresh trees alike, and
            // recorded on the returned info.
            boolean existWorkflow = WorkflowDsBuilder.existWorkflow(formId);
            dsInfo.setContainWf(existWorkflow);
            if (existWorkflow) {
                BaseDsBuilder builder = new WorkflowDsBuilder();
                Map<String, Object> workflowTree = builder.setEntityId(entityId).setEntityNum(formId).build();
                if (workflowTree != null) {
                    List items = (List) workflowTree.get("Items");
                    if (!items.isEmpty()) {
                        // Index 1 is the main node added after the system node; the workflow tree
                        // becomes the first child of its Items.
                        List mainItems = (List) dataSources.get(1).get("Items");
                        mainItems.add(0, workflowTree);
                    }
                }
            }
        }
        // Re-sets the list on the info, which on the fresh-build path is already the same list the
        // info was created with.
        dsInfo.setDataSource(dataSources);
        return dsInfo;
    }

    /**
     * 构建主数据源
     */
    public static List buildMainDataSource(String entityId) {
        DataSourceInfo dataSourceInfo = buildDataSource(entityId);
        return dataSourceInfo.getDataSource();
    }

    /**
     * Builds one custom data-source node per parameter map using the shared Custom builder,
     * preserving the input order; an empty input gives an empty list.
     */
    public static List buildCustomDataSource(List<Map> customParams) {
        List customDsList = new ArrayList<>(10);
        CustomDsBuilder customDsBuilder = (CustomDsBuilder) getBuilder(DsType.Custom);
        for (Map item : customParams) {
            customDsList.add(customDsBuilder.build(item));
        }
        return customDsList;
    }

    /**
     * 与主数据源不同，关联数据源里面只构造"主数据",没有附件、审批流
     */
    public static List buildRefDataSource(String entityId) {
        // Same version-checked cache scheme as buildDataSource, but under a "_refds" suffix so
        // reference trees never collide with full trees.
        String formId = MetadataDao.getNumberById(entityId);
        if (StringUtils.isBlank(formId)) {
            throw new KDBizException(new ErrorCode("3", "datasource is not found."));
        }
        String cacheKey = formId + "_refds";

        // 使用字段版本号
        String runtimeMetaVersion = EntityMetadataCache.getRuntimeMetadataVersion(formId);
        runtimeMetaVersion = runtimeMetaVersion.replaceAll("(\\.|-|:|\\s+)", "");

        DataSourceInfo dsInfo = getDatasourceFromCache(cacheKey, runtimeMetaVersion);
        if (dsInfo != null) {
            return dsInfo.getDataSource();
        } else {
            List dataSources = new ArrayList<>(10);
            MetadataReader reader = new MetadataReader(false);
            EntityMetadata entityMetadata = (EntityMetadata) reader.readMeta(entityId, OrmUtils.getDataEntityType(DesignEntityMeta.class), true);
            // Only base and bill forms yield a reference node, typed DsType.Ref; other model types
            // return an empty list.
            if ("BaseFormModel".equals(entityMetadata.getModelType()) || "BillFormModel".equals(entityMetadata.getModelType())) {
                MainDsBuilder builder = new MainDsBuilder();
                builder.setEntityId(entityId).setEntityNum(formId);
                builder.setEntityMetadata(entityMetadata).setDsType(DsType.Ref);
                dataSources.add(builder.build());
                dsInfo = new DataSourceInfo(entityId, formId, entityMetadata.getModelType(), dataSources, runtimeMetaVersion, dsVer);
                // Only non-empty results are cached, so forms of other model types are re-read on
                // every call.
                cacheDatasource(cacheKey, dsInfo);
            }
            return dataSources;
        }
    }

    private static void cacheDatasource(String cacheKey, DataSourceInfo dataSources) {
        // 缓存5天
        cache.put("PrtDsGroup", cacheKey, SerializeUtils.toJsonString(dataSources), 432000);
    }

    /**
     * Returns the cached info only if it exists and both the runtime metadata version and dsVer
     * match; a stale entry is removed so the caller rebuilds and re-caches it.
     */
    private static DataSourceInfo getDatasourceFromCache(String key, String nowVersion) {

        String ds = cache.get("PrtDsGroup", key);
        if (ds == null) {
            return null;
        }
        DataSourceInfo dsInfo = SerializeUtils.fromJsonString(ds, DataSourceInfo.class);
        String version = dsInfo.getVersion();
        if (!StringUtils.equals(nowVersion, version)) {
            cache.remove("PrtDsGroup", key);
            return null;
        }
        if (!StringUtils.equals(dsInfo.getDsVer(), dsVer)) {
            cache.remove("PrtDsGroup", key);
            return null;
        }
        return dsInfo;
    }
}
