/*
 * Builds the print designer's field tree for a form from its runtime entity type, with no caching.
 * The entity type is resolved through the first registered print data-source facade, or through
 * the metadata cache when none is registered. The tree holds a system node and, for bills or
 * report-model forms, a form node built by a query, bill or report builder. Attachment and
 * workflow nodes are inserted at the top of the form node's Items. A reference variant restyles
 * the form node as a ref data source. loadRefDs picks between this class and the cached
 * PrintDataSourceUtil according to configuration.
 */
package kd.bos.print.business.designer.datasource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.print.api.facade.IPrtDataSourceFacade;
import kd.bos.print.api.facade.PrtFacadeFactory;
import kd.bos.print.api.utils.ConfigConstUtil;
import kd.bos.print.business.designer.datasource.simple.BillDsBuilder;
import kd.bos.print.business.designer.datasource.simple.QueryDsBuilder;
import kd.bos.print.business.designer.datasource.simple.ReportDsBuilder;

public class PrtDataSourceUtil {

    protected static final String PROJECT_NAME = "bos-print-business";
    private static final Log log = LogFactory.getLog(PrtDataSourceUtil.class);

    /**
     * Decides workflow inclusion itself: only bill and basedata types are checked for an existing
     * workflow, and all other types are built without one.
     */
    public static DataSourceInfo buildDataSource(String entityId) {
        String numberById = MetadataDao.getNumberById(entityId);
        if (StringUtils.isBlank(numberById)) {
            throw new KDBizException(ResManager.loadKDString("当前模版绑定的数据源不存在。"
                    , "PrtDataSourceUtil_0"
                    , PROJECT_NAME));
        }
        MainEntityType mainEntityType = getMainEntityType(numberById);
        boolean existWorkflow = false;
        if (mainEntityType instanceof BillEntityType
                || mainEntityType instanceof BasedataEntityType) {
            String formId = mainEntityType.getName();
            existWorkflow = WorkflowDsBuilder.existWorkflow(formId);
        }
        return buildDataSource(mainEntityType, entityId, existWorkflow);
    }

    /**
     * Same as the single-argument form but trusts the caller's withWorkflow flag instead of
     * querying workflow existence.
     */
    public static DataSourceInfo buildDataSource(String entityId, boolean withWorkflow) {
        String numberById = MetadataDao.getNumberById(entityId);
        if (StringUtils.isBlank(numberById)) {
            throw new KDBizException(ResManager.loadKDString("当前模版绑定的数据源不存在。"
                    , "PrtDataSourceUtil_0"
                    , PROJECT_NAME));
        }
        MainEntityType mainEntityType = getMainEntityType(numberById);
        return buildDataSource(mainEntityType, entityId, withWorkflow);
    }

    private static DataSourceInfo buildDataSource(MainEntityType mainEntityType, String entityId, boolean withWorkflow) {
        List<Map<String, Object>> dataSources = new ArrayList<>();

        // sys
        BaseDsBuilder sysBuilder = new SystemDsBuilder();
        dataSources.add(sysBuilder.build());

        // main
        if (mainEntityType instanceof BillEntityType) {
            Map<String, Object> build = buildFormDataSource(mainEntityType);
            if (build != null) {
                dataSources.add(build);
            }
        } else {
            // Non-bill types need the design metadata only to test the model type; the design id
            // is looked up from the entity name.
            EntityMetadata entityMetadata = (EntityMetadata) new MetadataReader(false)
                    .readMeta(MetadataDao.getIdByNumber(mainEntityType.getName(), MetaCategory.Entity)
                            , OrmUtils.getDataEntityType(DesignEntityMeta.class)
                            , true);

            // Only report-model forms get a form node here, so other non-bill types yield just the
            // system node.
            if (entityMetadata != null && "ReportFormModel".equals(entityMetadata.getModelType())) {
                Map<String, Object> build = buildFormDataSource(mainEntityType);
                if (build != null) {
                    dataSources.add(build);
                }
            }
        }

        String formId = mainEntityType.getName();
        // Fixed version strings; nothing built here is cached, so they are never compared against
        // a runtime version.
        DataSourceInfo dsInfo = new DataSourceInfo(entityId, formId, null, dataSources, "1.0.01", "1.0.01");

        // 附件数据源
        BaseDsBuilder attachBuilder = new AttachDsBuilder();
        Map<String, Object> attachTree = attachBuilder.setEntityId(entityId).setEntityNum(formId).build();
        if (attachTree != null) {
            List items = (List) attachTree.get("Items");
            if (items != null && !items.isEmpty()) {
                List mainItems = (List) dataSources.get(1).get("Items");
                // The attachment tree is added only when it has children, as the first item of the
                // form node.
                mainItems.add(0, attachTree);
            }
        }

        // 工作流数据源
        if (mainEntityType instanceof BillEntityType || mainEntityType instanceof BasedataEntityType) {
            dsInfo.setContainWf(withWorkflow);
            if (withWorkflow) {
                BaseDsBuilder builder = new WorkflowDsBuilder();
                Map<String, Object> workflowTree = builder.setEntityId(entityId).setEntityNum(formId).build();
                if (workflowTree != null) {
                    List items = (List) workflowTree.get("Items");
                    if (!items.isEmpty()) {
                        List mainItems = (List) dataSources.get(1).get("Items");
                        // Inserted at index 0 after the attachment tree, so a form node with items
                        // [f1, f2] ends up as [workflow, attachment, f1, f2].
                        mainItems.add(0, workflowTree);

                    }
                }
            }
        }
        // dsInfo already holds this same list from its constructor; setting it again leaves the
        // content unchanged.
        dsInfo.setDataSource(dataSources);
        return dsInfo;
    }

    /**
     * The simple-data-source setting selects this class's uncached builder; otherwise the
     * version-cached PrintDataSourceUtil path is used and its raw list returned.
     */
    public static List loadRefDs(String entityId) {
        if (ConfigConstUtil.isUseSimpleDs()) {
            DataSourceInfo dataSourceInfo = PrtDataSourceUtil.buildRefDataSource(entityId);
            return dataSourceInfo.getDataSource();
        } else {
            return PrintDataSourceUtil.buildRefDataSource(entityId);
        }

    }

    /**
     * 关联数据源里面只构造"主数据",没有附件；存在审批流时在主数据下加入审批流数据源
     */
    public static DataSourceInfo buildRefDataSource(String entityId) {
        List<Map<String, Object>> dataSources = new ArrayList<>(1);
        String numberById = MetadataDao.getNumberById(entityId);
        if (StringUtils.isBlank(numberById)) {
            throw new KDBizException(new ErrorCode("3", "datasource is not found."));
        }
        MainEntityType mainEntityType = getMainEntityType(numberById);
        String formId = mainEntityType.getName();
        // main
        Map<String, Object> ds = buildFormDataSource(mainEntityType);
        if (ds != null) {
            DsType dsType = DsType.Ref;
            ds.put("Icon", dsType.getIcon());
            ds.put("DsType", dsType);
            ds.put("IsDataGridDs", Boolean.TRUE);
            Map<String, Object> tag = new HashMap<>();
            tag.put("Name", ResManager.loadKDString("关联", "PrintDataSourceUtil_1", PROJECT_NAME));
            tag.put("Color", "#16B0F1");
            ds.put("Tag", tag);
            dataSources.add(ds);

            // Here workflow existence is checked directly, and only for bill and basedata types.
            if ((mainEntityType instanceof BillEntityType
                    || mainEntityType instanceof BasedataEntityType)
                    && WorkflowDsBuilder.existWorkflow(formId)) {
                BaseDsBuilder builder = new WorkflowDsBuilder();
                Map<String, Object> workflowTree = builder.setEntityId(entityId).setEntityNum(formId).build();
                if (workflowTree != null) {
                    List items = (List) workflowTree.get("Items");
                    List dsItems;
                    if (!items.isEmpty() && (dsItems = (List) ds.get("Items")) != null) {
                        Map<String, Object> map = (Map<String, Object>) items.get(0);
                        // Marks the workflow tree's first child as not a grid source before
                        // placing the tree as the first child of the ref node.
                        map.put("IsDataGridDs", Boolean.FALSE);
                        dsItems.add(0, workflowTree);
                    }
                }
            }
        }
        // Only the data-source list is set on the returned info; entity id, form id and versions
        // stay at the no-arg constructor's values.
        DataSourceInfo dsInfo = new DataSourceInfo();
        dsInfo.setDataSource(dataSources);
        return dsInfo;
    }

    /**
     * Chooses the builder from the entity type's class: query, then bill, and anything else is
     * treated as a report, which also needs the entity number. Every registered facade is passed
     * to the chosen builder.
     */
    private static Map<String, Object> buildFormDataSource(MainEntityType mainEntityType) {
        List<IPrtDataSourceFacade> prtDataSourceServices = PrtFacadeFactory.getAllPrtDataSourceFacades();
        if (mainEntityType instanceof QueryEntityType) {
            return new QueryDsBuilder().setEntityType(mainEntityType)
                    .setPrtDataSourceServices(prtDataSourceServices)
                    .build();
        } else if (mainEntityType instanceof BillEntityType) {
            return new BillDsBuilder().setEntityType(mainEntityType)
                    .setPrtDataSourceServices(prtDataSourceServices)
                    .build();
        } else {
            return new ReportDsBuilder().setEntityType(mainEntityType)
                    .setPrtDataSourceServices(prtDataSourceServices)
                    .setEntityNum(mainEntityType.getName())
                    .build();
        }
    }

    /**
     * With no facade registered (null or empty list) the platform metadata cache resolves the
     * type; otherwise only the first facade is consulted.
     */
    private static MainEntityType getMainEntityType(String numberById) {
        List<IPrtDataSourceFacade> allPrtDataSourceFacades = PrtFacadeFactory.getAllPrtDataSourceFacades();
        if (allPrtDataSourceFacades == null || allPrtDataSourceFacades.isEmpty()) {
            return EntityMetadataCache.getDataEntityType(numberById);
        } else {
            return allPrtDataSourceFacades.get(0).getDataEntityType(numberById);
        }
    }
}
