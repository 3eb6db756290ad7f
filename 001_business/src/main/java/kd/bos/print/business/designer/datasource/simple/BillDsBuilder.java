/*
 * Builds the main data source for a bill. It runs init and the base build, then tags the result as
 * the main table and fills Items with the header fields. Next it prepends one entry data source
 * for each entity of the main type that passes the filter. A single EntryDsBuilder is reused for
 * all entities. Each top-level entry node also gets a SubEntryList holding the paths of its
 * sub-entries. The exclusion filter comes from the first registered data source facade, or from a
 * default rule when none supplies one.
 */
package kd.bos.print.business.designer.datasource.simple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.print.api.facade.IPrtDataSourceFacade;
import kd.bos.print.api.facade.PrtFacadeFactory;
import kd.bos.print.business.designer.datasource.DsType;
import kd.bos.util.CollectionUtils;

/**
 * 单据数据源构造
 */
public class BillDsBuilder extends SimpleDsBuilder{

    @Override
    public void init() {
        super.init();
        dsType = DsType.Main;
    }

    @Override
    public Map<String, Object> build() {
        // init runs at the start of build, so the fields it sets are current before the base map
        // is made.
        init();
        Map<String, Object> ds = super.build();

        Map<String, Object> tag = new HashMap<>();
        dsType = DsType.Main;
        tag.put("Name", ResManager.loadKDString("主表", "PrintDataSourceUtil_0", "bos-print-business", new Object[0]));
        tag.put("Color", "#FF991C");
        ds.put("Tag", tag);

        List items = buildItems();
        ds.put("Items", items);
        // 处理分录数据源
        MainEntityType mainEntityType = (MainEntityType) entityType;
        Map<String, EntityType> allEntities = mainEntityType.getAllEntities();
        List<Map<String, Object>> entryNodes = new ArrayList<>(10);
        // One builder serves every entity. It shares this builder's prtDataSourceServices, and
        // setEntityType is chained straight into build.
        EntryDsBuilder builder = new EntryDsBuilder();
        builder.setPrtDataSourceServices(prtDataSourceServices);
        for (EntityType entityType : allEntities.values()) {
            // A predicate result of true means the entity is skipped, and link entries are always
            // skipped. Under the default rule, only EntryType entities with a non-blank alias are
            // kept, so the main entity itself never appears here.
            if (getEntityTypePredicate().test(entityType) || entityType instanceof LinkEntryType) {
                // 被过滤的实体和关联分录不展示
                continue;
            }
            Map<String, Object> entryNode = builder.setEntityType(entityType).build();

            // 记录分录下的子分录
            if (entityType instanceof EntryType && !(entityType instanceof SubEntryType)) {
                List<ICollectionProperty> collectionProperties = entityType.getProperties().getCollectionProperties(true);
                for (ICollectionProperty prop : collectionProperties) {
                    if (prop instanceof SubEntryProp) {
                        List<String> subEntryList = (List<String>) entryNode.getOrDefault("SubEntryList", new ArrayList<>());
                        subEntryList.add(mainEntityType.getName() + "." + prop.getName());
                        entryNode.put("SubEntryList", subEntryList);
                    }
                }
            }
            entryNodes.add(entryNode);
        }
        // Inserting at index 0 places all entry nodes before the header fields, in the iteration
        // order of getAllEntities.
        items.addAll(0, entryNodes);
        return ds;
    }


    /**
     * Only the first facade is consulted. When there are no facades, or the first one returns
     * null, the default predicate is used.
     */
    private Predicate<EntityType> getEntityTypePredicate (){
        Predicate<EntityType> entityTypeFilter = null;
        List<IPrtDataSourceFacade> allPrtDataSourceFacades = PrtFacadeFactory.getAllPrtDataSourceFacades();
        if (!CollectionUtils.isEmpty(allPrtDataSourceFacades)) {
            entityTypeFilter = allPrtDataSourceFacades.get(0).entityTypeFilter();
        }
        if (entityTypeFilter == null) {
            entityTypeFilter = entityType -> {
                return StringUtils.isBlank(entityType.getAlias()) || !(entityType instanceof EntryType);
            };
        }
        return entityTypeFilter;
    }
}
