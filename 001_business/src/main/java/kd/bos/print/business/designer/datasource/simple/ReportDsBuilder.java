/*
 * Builds the print designer's data source tree for a report form. init resolves the main entity
 * type from entityNum and sets key, name and DsType.Report, so it must run before build, which
 * relies on key and mainEntityType. build reads the report's form and entity design metadata by
 * key. It gathers field controls under the filter and list containers and matches them to entity
 * items, filling filterFields for this builder and for a nested EntryDsBuilder. It then attaches
 * an optional "filter" group and an optional "reportEntry" group. isShowProperty decides per
 * property whether a field node is shown.
 */
package kd.bos.print.business.designer.datasource.simple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.GeoPointProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.FlexField;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.PictureField;
import kd.bos.metadata.entity.commonfield.StepperField;
import kd.bos.metadata.entity.commonfield.TimeRangeField;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.report.ReportFilterAp;
import kd.bos.metadata.report.ReportListAp;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.api.facade.IPrtDataSourceFacade;
import kd.bos.print.business.designer.datasource.DsType;

/**
 * 构建报表数据源
 */
public class ReportDsBuilder extends SimpleDsBuilder {

    /**
     * Set by init and later handed to the nested EntryDsBuilder in build.
     */
    private MainEntityType mainEntityType;

    @Override
    public void init() {
        mainEntityType = EntityMetadataCache.getDataEntityType(entityNum);
        // key becomes the entity name; build uses it to look up both the form and the entity
        // metadata ids.
        key = mainEntityType.getName();
        name = mainEntityType.getDisplayName().toString();
        dsType = DsType.Report;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> build() {
        // Starts from the node the superclass builds and adds the report icon, tag and child
        // groups to it.
        Map<String, Object> ds = super.build();
        ds.put("Icon", "zhushujuyuan");

        Map<String, Object> tag = new HashMap<>(2);
        tag.put("Name", ResManager.loadKDString("主表", "PrintDataSourceUtil_0", "bos-print-business",
                new Object[0]));
        tag.put("Color", "#FF991C");
        ds.put("Tag", tag);

        FormMetadata formMetadata = (FormMetadata) new MetadataReader(false)
                .readMeta(MetadataDao.getIdByNumber(key, MetaCategory.Form),
                        OrmUtils.getDataEntityType(DesignFormMeta.class),
                        true);

        EntityMetadata entityMetadata = (EntityMetadata) new MetadataReader(false)
                .readMeta(MetadataDao.getIdByNumber(key, MetaCategory.Entity),
                        OrmUtils.getDataEntityType(DesignEntityMeta.class),
                        true);

        // Only the direct children of ReportFilterAp containers are taken here; containers nested
        // inside them are unwrapped later by findFields.
        List<ControlAp<?>> filterControls = formMetadata.getItems().stream()
                .filter(f -> f instanceof ReportFilterAp)
                .flatMap(fMap -> ((ReportFilterAp) fMap).getItems().stream()).collect(Collectors.toList());

        List<String> filterKeys = findFields(filterControls).stream()
                .map(AbstractElement::getKey)
                .collect(Collectors.toList());
        // An empty key list skips matching and leaves filterFields as an empty set rather than
        // null.
        if (!CollectionUtils.isEmpty(filterKeys)) {
            // Stepper, flex and picture fields are dropped even when placed on the filter panel.
            // For example, a panel holding a date range and a stepper yields only the two start
            // and end entries of the date range.
            filterFields = findFilterKeys(filterKeys, entityMetadata.getItems(),
                    // 控件不支持过滤的字段
                    entityItem -> entityItem instanceof StepperField
                            || entityItem instanceof FlexField
                            || entityItem instanceof PictureField
            );
        } else {
            filterFields = Collections.emptySet();
        }

        List<ControlAp<?>> entryAps = formMetadata.getItems().stream()
                .filter(f -> f instanceof ReportListAp)
                .flatMap(fMap -> ((ReportListAp) fMap).getItems().stream()).collect(Collectors.toList());

        List<Object> items = new ArrayList<>(2);

        // filterFields has been assigned just above, before this call.
        List filterItems = buildItems();

        if (!CollectionUtils.isEmpty(filterItems)) {
            Map<String, Object> filterItemMap = new HashMap<>(4);
            filterItemMap.put("Name", ResManager.loadKDString("过滤字段",
                    "PrintDataSourceUtil_4", "bos-print-business", new Object[0]));
            filterItemMap.put("Key", "filter");
            filterItemMap.put("Icon", "danjuti");
            filterItemMap.put("Items", filterItems);
            // Inserted at index 0 so the filter group comes before the report field group added
            // later.
            items.add(0, filterItemMap);
        }

        EntryDsBuilder builder = new EntryDsBuilder();
        // The nested builder gets the same service list this builder uses in isShowProperty.
        builder.setPrtDataSourceServices(this.prtDataSourceServices);
        List<String> entryKeys = findEntryFields(entryAps).stream()
                .map(AbstractElement::getKey).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(entryKeys)) {
            // Report list columns use the overload that excludes no item types.
            builder.filterFields = findFilterKeys(entryKeys, entityMetadata.getItems());
        } else {
            builder.filterFields = Collections.emptySet();
        }
        // The node is built from the report's main entity type; its Key, DsType and Name are then
        // overwritten to mark it as the report field group.
        Map<String, Object> entryNode = builder.setEntityType(mainEntityType)
                .build();
        entryNode.put("Key", "reportEntry");
        entryNode.put("DsType", DsType.ReportEntry);
        entryNode.put("Name", ResManager.loadKDString("报表字段",
                "PrintDataSourceUtil_5", "bos-print-business", new Object[0]));

        // 报表至少有一个字段可见，才构建报表字段节点
        if (entryNode.get("Items") != null && ((List) entryNode.get("Items")).size() > 0) {
            // When Items is null or empty, the whole report field group is left out of the tree.
            List entryNodeItems = (List) entryNode.get("Items");
            Map<String, Object> noField = createNoFieldNode();
            // The sequence pseudo-field is placed first among the report fields.
            entryNodeItems.add(0, noField);
            items.add(entryNode);
        }

        ds.put("Items", items);
        return ds;
    }

    /**
     * Creates a new map on each call, so each report field group gets its own "seq" entry to
     * modify.
     */
    private Map<String, Object> createNoFieldNode() {
        Map<String, Object> noField = new HashMap<>(7);
        noField.put("Type", "Text");
        //和数字为类型一个字段类型，处理排列顺序问题
        Map<String, String> initAttr = new HashMap<>(1);
        initAttr.put("TextFormat", "Number");
        noField.put("InitAttr", initAttr);
        noField.put("SortedAble", Boolean.TRUE);
        noField.put("Icon", "shuzhi2");
        noField.put("Key", "seq");
        noField.put("Name", ResManager.loadKDString("序号", "EntryDsBuilder_0", "bos-print-business",
                new Object[0]));
        noField.put("IsField", Boolean.TRUE);
        return noField;
    }

    /**
     * Passes a predicate that always returns false, so every matching item is kept.
     */
    private Set<String> findFilterKeys(List<String> filterKeys, List<EntityItem<?>> items) {
        return findFilterKeys(filterKeys, items, (entityItem) -> false);
    }

    /**
     * Returns an empty set when either list is empty. Items whose key is not in filterKeys are
     * ignored, and keys that match no item add nothing. Range fields are replaced by two "key +
     * separator + name" entries, one for the start field and one for the end field. For example,
     * filterKeys ["period"] and a DateRangeField "period" with start key s, name S and end key e,
     * name E yield {s+sep+S, e+sep+E}, where sep is the value of getColonSplit. The set collapses
     * duplicates.
     */
    private Set<String> findFilterKeys(List<String> filterKeys,
                                       List<EntityItem<?>> items,
                                       Predicate<EntityItem> controlNoSupport) {
        if (CollectionUtils.isEmpty(filterKeys) || CollectionUtils.isEmpty(items)) {
            return Collections.emptySet();
        }
        Set<String> result = new HashSet<>(16);
        for (EntityItem entityItem : items) {
            // contains is a linear scan of the key list for each entity item.
            if (filterKeys.contains(entityItem.getKey())) {
                // An item that the predicate accepts is skipped entirely, including range fields.
                if (!controlNoSupport.test(entityItem)) {
                    if (entityItem instanceof TimeRangeField) {
                        TimeRangeField rangeField = (TimeRangeField) entityItem;
                        result.add(rangeField.getStartDateFieldKey() +
                                getColonSplit() + rangeField.getStartDateFieldName());
                        result.add(rangeField.getEndDateFieldKey() +
                                getColonSplit() + rangeField.getEndDateFieldName());
                    } else if (entityItem instanceof DateRangeField) {
                        DateRangeField rangeField = (DateRangeField) entityItem;
                        result.add(rangeField.getStartDateFieldKey() +
                                getColonSplit() + rangeField.getStartDateFieldName());
                        result.add(rangeField.getEndDateFieldKey() +
                                getColonSplit() + rangeField.getEndDateFieldName());
                    } else {
                        result.add(entityItem.getKey());
                    }
                }
            }
        }
        return result;
    }

    /**
     * Walks containers depth-first, keeping EntryFieldAp leaves in their order and dropping
     * containers and any other control types.
     */
    private List<EntryFieldAp> findEntryFields(List<ControlAp<?>> entryAps) {
        List<EntryFieldAp> result = new ArrayList<>();
        for (ControlAp<?> entryAp : entryAps) {
            if (entryAp instanceof ContainerAp) {
                result.addAll(findEntryFields(((ContainerAp) entryAp).getItems()));
            } else if (entryAp instanceof EntryFieldAp) {
                result.add((EntryFieldAp) entryAp);
            }
        }
        return result;
    }

    /**
     * Same depth-first walk as findEntryFields, but it collects FieldAp leaves from the filter
     * panel.
     */
    private List<FieldAp> findFields(List<ControlAp<?>> controls) {
        List<FieldAp> result = new ArrayList<>();
        for (ControlAp<?> control : controls) {
            if (control instanceof ContainerAp) {
                List<FieldAp> child = findFields(((ContainerAp) control).getItems());
                result.addAll(child);
            } else if (control instanceof FieldAp) {
                result.add((FieldAp) control);
            }
        }
        return result;
    }


    @Override
    protected boolean isShowProperty(IDataEntityType dataEntityType, IDataEntityProperty property, String parentKey) {
        // Primary key, attachment and geo point properties are never offered as printable fields.
        if (property instanceof PKFieldProp || property instanceof AttachmentProp || property instanceof GeoPointProp) {
            return false;
        }
        // 过滤引用实体的masterid字段
        if (dataEntityType instanceof RefEntityType) {
            String masteridPropName = ((RefEntityType) dataEntityType).getMasteridPropName();
            // A reference entity's masterid property stays visible only when it is a
            // MasterBasedataProp or its name differs from the masterid name.
            if (StringUtils.equals(masteridPropName, property.getName()) && !(property instanceof MasterBasedataProp)) {
                return false;
            }
        }
        // A null or empty service list skips this loop, so the property is shown.
        if (prtDataSourceServices != null && !prtDataSourceServices.isEmpty()) {
            for (IPrtDataSourceFacade prtDataSourceService : prtDataSourceServices) {
                // Every registered service must accept the property; the first rejection hides it
                // without asking the rest.
                if (!prtDataSourceService.isShowFieldNode(dataEntityType, property, parentKey)) {
                    return false;
                }
            }
        }
        return true;
    }
}
