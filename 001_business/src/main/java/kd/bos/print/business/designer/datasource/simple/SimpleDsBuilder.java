/*
 * Turns an entity type's metadata into a tree of maps that describes a print data source for the
 * designer. build() returns the source header, and buildItems() walks the entity's properties
 * recursively. It emits field nodes (Key, Type, Name, ViewName, InitAttr, Icon) and contain nodes
 * that group child nodes under an "Items" list. The optional IPrtDataSourceFacade hooks can hide
 * properties, rename containers and edit every field node. entityType must be set before build or
 * buildItems, and ViewName chains display names with dots along the path, for example
 * "Customer.Name". filterFields and largeTextTags are consumed while building, so a second pass on
 * the same instance sees fewer entries.
 */
package kd.bos.print.business.designer.datasource.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.CreaterProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.GeoPointProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.ModifierProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.TextAreaProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.api.facade.IPrtDataSourceFacade;
import kd.bos.print.business.designer.datasource.DsType;
import kd.bos.print.business.designer.datasource.FieldType;
import kd.bos.print.business.designer.datasource.IDsBuilder;

/**
 * dsType is never assigned in this class, so a subclass has to set it before build() reads its
 * icon.
 */
public abstract class SimpleDsBuilder implements IDsBuilder {

    protected static final String PROJECT_NAME = "bos-print-business";

    //标签后缀
    private static final String LARGE_TEXT_SUFFIX = "_tag";
    /**
     * Filled by init() from the entity type name and emitted as the header's "Key".
     */
    protected String key;

    protected String name;

    protected DsType dsType;

    /**
     * Copied unchanged into the header as "IsDs"; it is true unless a subclass changes it.
     */
    protected Boolean isDs = true;

    protected String entityNum;

    protected EntityType entityType;

    /**
     * Extension hooks, consulted in list order; null or empty means no hook runs. For visibility,
     * any hook returning false hides a property; for container names, the last non-blank answer
     * wins.
     */
    protected List<IPrtDataSourceFacade> prtDataSourceServices;

    private Log log = LogFactory.getLog(SimpleDsBuilder.class);

    /**
     * When non-null and filtering is enabled, only top-level properties whose names are in this
     * set are kept. Each matched name is removed, so it can select at most one property.
     */
    protected Set<String> filterFields;

    //大文本字段
    private Set<String> largeTextTags;

    /**
     * Property names may carry a suffix after this separator; filterProperty compares only the
     * part before it.
     */
    private final static String colon_split = ":";

    private final static String NAME = "name";

    private final static String FULL_NAME = "fullname";

    private final static String NUMBER = "number";

    private final static String LONG_NUMBER = "longnumber";

    private final static String MULBASEDATAFIELD = "mulbasedatafield";

    private final static String NUMBER_NAME = "编码+名称";

    private final static String NAME_NUMBER = "名称+编码";

    private final static String KEY_NUMBER_NAME = "number+name";

    private final static String KEY_NAME_NUMBER = "name+number";

    /**
     * Exposes the separator so other code can build names that filterProperty will match.
     */
    public static String getColonSplit() {
        return colon_split;
    }

    /**
     * The setters return this, so calls can be chained before build() or buildItems().
     */
    public SimpleDsBuilder setEntityNum(String entityNum) {
        this.entityNum = entityNum;
        return this;
    }

    public SimpleDsBuilder setEntityType(EntityType entityType) {
        this.entityType = entityType;
        return this;
    }

    public SimpleDsBuilder setPrtDataSourceServices(List<IPrtDataSourceFacade> prtDataSourceServices) {
        this.prtDataSourceServices = prtDataSourceServices;
        return this;
    }

    @Override
    public void init() {
        // Requires entityType to be set; the header's Name is the display name in its toString
        // form.
        this.key = entityType.getName();
        this.name = entityType.getDisplayName().toString();
    }

    @Override
    public Map<String, Object> build() {
        // init() runs first so that Key and Name always reflect the entityType current at call
        // time.
        init();
        Map<String, Object> ds = new HashMap<>(16);
        ds.put("Key", key);
        ds.put("Name", name);
        ds.put("Icon", dsType.getIcon());
        ds.put("IsDs", isDs);
        ds.put("DsType", dsType);
        return ds;
    }

    @Override
    public List buildItems() {
        // Root entry: starts at the builder's own entity type with no view prefix and with
        // filtering on.
        return this.buildItems(entityType,"",true);
    }

    protected List<Object> buildItems(IDataEntityType dataEntityType, String viewPrefix) {
        return buildItems(dataEntityType, viewPrefix, true);
    }

    protected List<Object> buildItems(IDataEntityType dataEntityType, String viewPrefix, boolean enableFilter) {
        DsBuildInfo buildInfo = new DsBuildInfo();
        buildInfo.setDataEntityType(dataEntityType);
        buildInfo.setViewPrefix(viewPrefix);
        buildInfo.setEnableFilter(enableFilter);
        // The parent key starts as the type's own name, or empty when no type is given.
        buildInfo.setParentKey(dataEntityType != null ? dataEntityType.getName() : "");
        return buildItems(buildInfo);
    }

    /**
     * Core recursive walk. It reads buildInfo into locals at the start, because the
     * IComplexProperty branch overwrites buildInfo for its recursive call; the loop keeps using
     * the original type, prefix and key for the remaining properties.
     */
    protected List<Object> buildItems(DsBuildInfo buildInfo) {
        IDataEntityType dataEntityType = buildInfo.getDataEntityType();
        String parentKey = buildInfo.getParentKey();
        String viewPrefix = buildInfo.getViewPrefix();
        boolean enableFilter = buildInfo.isEnableFilter();

        List<Object> nodes = new ArrayList<>();

        // A null type, for example a complex property without a complex type, yields an empty
        // child list.
        if (dataEntityType == null) {
            return nodes;
        }
        // Filtering is applied only when enableFilter is true and filterFields is set; recursive
        // calls turn it off, so nested types show all their properties.
        List<IDataEntityProperty> properties = this.filterProperty(dataEntityType, enableFilter);
        for (IDataEntityProperty property : properties) {
            if (!isShowProperty(dataEntityType, property, parentKey)) {
                continue;
            }
            // The else-if chain picks the first matching property class. Multi-basedata is tested
            // before FieldProp and IComplexProperty, so it always gets its own handling.
            if (property instanceof MulBasedataProp) {
                // Attachments are multi-basedata properties but become a single field node instead
                // of a container.
                if (property instanceof AttachmentProp) {
                    Map fieldNode = createFieldNode(property, viewPrefix, entityType);
                    if (null != fieldNode && !fieldNode.isEmpty()) {
                        nodes.add(fieldNode);
                    }
                    continue;
                }
                MulBasedataProp mulBasedataProp = (MulBasedataProp) property;
                IDataEntityType complexType = mulBasedataProp.getComplexType();
                if (null == complexType) {
                    continue;
                }
                // The display name comes from the hooks or falls back to the property's own name.
                // Prefixing gives a path such as "Entry.Tags" when viewPrefix is "Entry".
                String containName = getContainDisplayName(property, entityType);
                String prefixName = "";
                if (StringUtils.isBlank(viewPrefix)) {
                    prefixName = containName;
                } else {
                    prefixName = viewPrefix + "." + containName;
                }
                List<Object> list = new ArrayList<>(16);
                // The complex type is cast to RefEntityType; its number and name property keys
                // give the child fields.
                RefEntityType refEntityType = (RefEntityType) complexType;
                //先添加基础数据编码
                buildSingleMulProp(prefixName, list, refEntityType, refEntityType.getNumberProperty());
                //再添加基础数据名称
                buildSingleMulProp(prefixName, list, refEntityType, refEntityType.getNameProperty());
                //长编码
                buildSingleMulProp(prefixName, list, refEntityType, LONG_NUMBER);
                //全名
                buildSingleMulProp(prefixName, list, refEntityType, FULL_NAME);

                // The container is added even when none of the four child properties exists; then
                // its Items list is empty.
                nodes.add(createContainNode(mulBasedataProp, list, containName));
            } else if (property instanceof FlexProp) {
                // Flex fields add nodes only when their base property is basedata (see
                // buildFlexNodes).
                buildFlexNodes(nodes, (FlexProp) property, viewPrefix);
            } else if (property instanceof FieldProp) {
                // Hooks receive the builder's root entityType, not the nested type being walked.
                Map fieldNode = createFieldNode(property, viewPrefix, entityType);
                if (fieldNode != null && !fieldNode.isEmpty()) {
                    nodes.add(fieldNode);
                }
            } else if (property instanceof ItemClassProp) {
                // Item-class properties get only number and name children, and their container
                // name comes from getFieldName rather than from the hooks.
                ItemClassProp itemClassProp = (ItemClassProp) property;
                String prefixName = "";
                String localeValue = getFieldName(itemClassProp);
                if (StringUtils.isBlank(viewPrefix)) {
                    prefixName = localeValue;
                } else {
                    prefixName = viewPrefix + "." + localeValue;
                }
                List<Object> list = new ArrayList<>();
                IDataEntityType complexType = itemClassProp.getComplexType();
                if (complexType == null) {
                    continue;
                }
                RefEntityType refEntityType = (RefEntityType) complexType;
                Map numberNode = null;
                // A missing number or name property is skipped silently, so the list may hold
                // zero, one or two nodes.
                DynamicProperty numberProp = refEntityType.getProperty(refEntityType.getNumberProperty());
                if (numberProp != null) {
                    numberNode = createFieldNode(numberProp, prefixName, entityType);
                }
                if ((numberNode != null) && (!numberNode.isEmpty())) {
                    list.add(numberNode);
                }
                Map nameNode = null;
                DynamicProperty nameProp = refEntityType.getProperty(refEntityType.getNameProperty());
                if (nameProp != null) {
                    nameNode = createFieldNode(nameProp, prefixName, entityType);
                }
                if ((nameNode != null) && (!nameNode.isEmpty())) {
                    list.add(nameNode);
                }
                nodes.add(createContainNode(itemClassProp, list));
            } else if (property instanceof IComplexProperty) {
                IComplexProperty complexProperty = (IComplexProperty) property;
                String containName = getContainDisplayName(complexProperty, entityType);
                String prefixName = "";
                if (StringUtils.isBlank(viewPrefix)) {
                    prefixName = containName;
                } else {
                    prefixName = viewPrefix + "." + containName;
                }

                buildInfo.setDataEntityType(complexProperty.getComplexType());
                buildInfo.setViewPrefix(prefixName);
                buildInfo.setEnableFilter(false);
                buildInfo.setParentKey(complexProperty.getName());
                // This call mutates buildInfo; only the locals read at the top of the method stay
                // valid afterwards.
                List<Object> objects = buildItems(buildInfo);

                nodes.add(createContainNode(complexProperty, objects, containName));
            }

            if (property instanceof EntryProp) {
            }
        }

        return nodes;
    }

    /**
     * viewPrefix is extended with the flex field's display name, and that full path is also used
     * as the container's Name.
     */
    protected void buildFlexNodes(List<Object> nodes, FlexProp flexProp, String viewPrefix) {
        IDataEntityType parent = flexProp.getParent();
        String basePropertyKey = flexProp.getBasePropertyKey();
        // The flex field points at a sibling basedata property through its base property key; if
        // that sibling is not basedata, no node is added.
        IDataEntityProperty property = parent.getProperties().get(basePropertyKey);
        String fieldName = getFieldName(flexProp);
        if (StringUtils.isBlank(viewPrefix)) {
            viewPrefix = fieldName;
        } else {
            viewPrefix = viewPrefix + "." + fieldName;
        }
        if (property instanceof BasedataProp) {
            List<Object> itemList = new ArrayList<>(10);
            //历史版本
            Map<String, Object> historyNode = getFlexChildrenNode(flexProp, viewPrefix, flexProp.getName(), fieldName, FieldType.Text.getCode());
            // The first child is keyed by the flex field's own name and labelled with its display
            // name.
            itemList.add(historyNode);

            // The other children come from the database, one per labelled flex property, and are
            // always typed Text.
            Map<String, String> propertyMap = getPropertyMap(flexProp, (BasedataProp) property);
            for (Map.Entry<String, String> entry : propertyMap.entrySet()) {
                String propertyId = entry.getKey();
                String propertyName = entry.getValue();
                String controlType = FieldType.Text.getCode();
                Map<String, Object> node = getFlexChildrenNode(flexProp, viewPrefix, propertyId, propertyName, controlType);
                itemList.add(node);
            }
            Map<String, Object> containNode = createContainNode(flexProp.getName(), viewPrefix, itemList);
            nodes.add(containNode);
        }
    }

    /**
     * Builds a field-like node keyed by the flex property id, while ViewName uses the readable
     * name. setAttr receives the flex field itself, so every child shares its format and icon.
     */
    private Map<String, Object> getFlexChildrenNode(FlexProp flexProp, String viewPrefix, String propertyId, String propertyName, String controlType) {
        Map<String, Object> node = new HashMap<>();
        node.put("Key", propertyId);
        node.put("Type", controlType);
        node.put("Name", propertyName);
        if (StringUtils.isNotBlank(viewPrefix)) {
            node.put("ViewName", viewPrefix + "." + propertyName);
        }
        node.put("IsField", true);
        setAttr(node, flexProp);
        return node;
    }

    /**
     * Resolves the flex property labels in two queries: distinct ids from the base data table,
     * then the localized names for those ids. It returns an insertion-ordered map of id to name.
     */
    private Map<String, String> getPropertyMap(FlexProp flexProp, BasedataProp basedataProp) {
        try {
            Map<String, String> propertyMap = new HashMap<>(16);
            String flexPropertyKey = basedataProp.getFlexPropertyKey();
            String baseEntityId = basedataProp.getBaseEntityId();
            BasedataEntityType baseEntityType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(baseEntityId);
            // When the base type has no flex property of its own and its masterid type is 2, the
            // lookup moves to the type of its masterid property.
            if (StringUtils.isBlank(baseEntityType.getFlexProperty()) && (baseEntityType.getMasteridType() == 2)) {
                BasedataProp masterProp = (BasedataProp) baseEntityType.getProperty(baseEntityType.getMasteridPropName());
                baseEntityType = (BasedataEntityType) masterProp.getComplexType();
            }
            IDataEntityProperty entityProperty = baseEntityType.getAllFields().get(flexPropertyKey);
            IDataEntityType entityType = entityProperty.getParent();
            String alias = entityType.getAlias();
            // Reads the flex column across every row of the base data table; the Set removes
            // duplicate ids.
            String sql = "select " + entityProperty.getAlias() + " from " + alias;
            Set<Object> baseDataIdSet = DB.query(new DBRoute(entityType.getDBRouteKey()), sql, resultSet -> {
                Set<Object> res = new HashSet<>(10);
                while (resultSet.next()) {
                    Object baseDataId = resultSet.getObject(1);
                    res.add(baseDataId);
                }
                return res;
            });
            // No ids means no query and no children beyond the first flex node.
            if (baseDataIdSet.isEmpty()) {
                return propertyMap;
            }
            int flexTypeId = flexProp.getFlexTypeId();
            SqlBuilder flexBaseDataSqlBuilder = new SqlBuilder();
            // Joins the flex property table with its localized table, restricted to the flex type
            // id and the ids collected above.
            flexBaseDataSqlBuilder.append("select t.fflexfield,tl.fname from t_bas_flex_property as t left join t_bas_flex_property_l as tl on  t.fentryid = tl.fentryid where fid=" + flexTypeId + " and ");
            flexBaseDataSqlBuilder.appendIn("t.fentryid", baseDataIdSet.toArray());
            // Only names in the current request language are returned.
            flexBaseDataSqlBuilder.append(" and tl.FLOCALEID = '" + RequestContext.get().getLang().toString() + "'");
            return DB.query(DBRoute.basedata, flexBaseDataSqlBuilder, resultSet -> {
                // LinkedHashMap keeps the query's row order. Rows with a blank name are skipped,
                // and reading stops once 20 properties are collected.
                Map<String, String> properties = new LinkedHashMap<>(16);
                while (resultSet.next()) {
                    String propertyId = resultSet.getString(1);
                    String propertyName = resultSet.getString(2);
                    if (StringUtils.isBlank(propertyName)) {
                        continue;
                    }
                    properties.put(propertyId, propertyName);
                    if (properties.size() == 20) {
                        break;
                    }
                }
                return properties;
            });
        } catch (Exception e) {
            log.error(e);
            return new HashMap<>(0);
        }
    }

    /**
     * Adds one child field for the named property of the referenced type. An absent property adds
     * nothing; for example, without "longnumber" only number, name and fullname may appear.
     */
    private void buildSingleMulProp(String prefixName, List<Object> list, RefEntityType refEntityType, String propName) {
        DynamicProperty dyProp = refEntityType.getProperty(propName);
        Map node = null;
        if (null != dyProp) {
            node = createFieldNode(dyProp, prefixName,entityType);
        }
        if ((null != node) && (!node.isEmpty())) {
            list.add(node);
        }
    }

    /**
     * Falls back to the property key when the display name is missing or its current locale value
     * is blank; e.g. a blank label on "remark" gives "remark".
     */
    private String getFieldName(IDataEntityProperty property) {
        LocaleString displayName = property.getDisplayName();
        if (displayName == null) {
            return property.getName();
        }
        String localeValue = displayName.getLocaleValue();
        if (StringUtils.isBlank(localeValue)) {
            return property.getName();
        } else {
            return localeValue;
        }
    }

    /**
     * Every hook is asked in turn and the last non-blank answer wins. If none answers, the
     * property's own field name is used.
     */
    private String getContainDisplayName(IDataEntityProperty complexProperty, IDataEntityType dataEntityType) {
        String displayName = "";
        if (prtDataSourceServices != null && !prtDataSourceServices.isEmpty()) {
            for (IPrtDataSourceFacade prtDataSourceService : prtDataSourceServices) {
                String modifyName = prtDataSourceService.getContainDisplayName(complexProperty, dataEntityType);
                if (StringUtils.isNotBlank(modifyName)) {
                    displayName = modifyName;
                }
            }
        }
        if (StringUtils.isBlank(displayName)) {
            displayName = getFieldName(complexProperty);
        }
        return displayName;
    }

    /**
     * The built-in exclusions are checked first, then each hook. A single hook returning false
     * hides the property, and later hooks are not called.
     */
    protected boolean isShowProperty(IDataEntityType dataEntityType, IDataEntityProperty property, String parentKey) {

        if (property instanceof PKFieldProp) {
            return false;
        }
        if (property instanceof GeoPointProp) {
            return false;
        }

        //布尔类型但是数据库会忽略的字段设置为不可见。比如维度中-->显示字段字段
        if ((property instanceof BooleanProp) && property.isDbIgnore()) {
            return false;
        }
        // On referenced types, the masterid property is hidden unless it is a MasterBasedataProp.
        if (dataEntityType instanceof RefEntityType) {
            String masteridPropName = ((RefEntityType) dataEntityType).getMasteridPropName();
            if (StringUtils.equals(masteridPropName, property.getName())) {
                if (!(property instanceof MasterBasedataProp)) {
                    return false;
                }
            }
        }
        if (prtDataSourceServices != null && !prtDataSourceServices.isEmpty()) {
            for (IPrtDataSourceFacade prtDataSourceService : prtDataSourceServices) {
                boolean showFieldNode = prtDataSourceService.isShowFieldNode(dataEntityType, property, parentKey);
                if (!showFieldNode) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds the base node, then lets each hook edit that same map in order. The returned map is
     * the one the hooks changed.
     */
    protected Map<String, Object> createFieldNode(IDataEntityProperty property, String viewPrefix, IDataEntityType dataEntityType) {
        Map node = createFieldNode(property, viewPrefix);
        if (prtDataSourceServices != null && !prtDataSourceServices.isEmpty()) {
            prtDataSourceServices.forEach(prtDataSourceService -> {
                prtDataSourceService.modifyFieldNode(node, property, dataEntityType);
            });
        }
        return node;
    }

    /**
     * The node's Name is also the last segment of ViewName, so the path reads in display names
     * rather than keys.
     */
    protected Map<String, Object> createFieldNode(IDataEntityProperty property, String viewPrefix) {
        String propertyName = property.getName();
        String controlType = getControlType(property);
        Map node = new HashMap<>();
        node.put("Key", propertyName);
        node.put("Type", controlType);
        LocaleString displayName = property.getDisplayName();
        String name;
        // A property named "seq", in any letter case, gets a localized resource label instead of
        // its display name.
        if ("seq".equalsIgnoreCase(propertyName)) {
            name = ResManager.loadKDString("序号", "EntryDsBuilder_0", PROJECT_NAME, new Object[0]);
        } else if (displayName != null) {
            name = getFieldName(property);
        } else {
            name = propertyName;
        }
        node.put("Name", name);
        // Top-level fields, which have a blank prefix, carry no ViewName.
        if (StringUtils.isNotBlank(viewPrefix)) {
            node.put("ViewName", viewPrefix + "." + name);
        }
        node.put("IsField", true);
        //长文本不支持排序

        boolean notSupportText = property instanceof TextAreaProp || property instanceof LargeTextProp || largeTextTagContains(property);

        if (!notSupportText) {
            node.put("SortedAble", true);
        }

        // Registration happens after the sort check, so the large text must be visited before its
        // tag property for the tag to match.
        if (property instanceof LargeTextProp) {
            addLargeTextTag(property);
        }
        setAttr(node, property);
        return node;
    }

    /**
     * Lazily creates the tag set and records the property name plus the tag suffix; other property
     * types are ignored.
     */
    private void addLargeTextTag(IDataEntityProperty property) {
        if (!(property instanceof LargeTextProp)) {
            return;
        }
        if (largeTextTags == null) {
            largeTextTags = new HashSet<>(10);
        }
        largeTextTags.add(property.getName() + LARGE_TEXT_SUFFIX);
    }

    /**
     * Each tag is removed when matched, so it marks one property at most.
     */
    private boolean largeTextTagContains(IDataEntityProperty property) {
        if (CollectionUtils.isEmpty(largeTextTags)) {
            return false;
        }
        return largeTextTags.remove(property.getName());
    }

    /**
     * Contain nodes carry only Key, Name and Items, without the Type, IsField or InitAttr that
     * field nodes have.
     */
    protected Map<String, Object> createContainNode(String key, String name, List<Object> itemsList) {
        Map node = new HashMap<>();
        node.put("Key", key);
        node.put("Name", name);
        node.put("Items", itemsList);
        return node;
    }

    /**
     * A blank display name falls back to the field name. Creator, modifier and material properties
     * also get a fixed icon.
     */
    protected Map<String, Object> createContainNode(IComplexProperty complexProperty, List<Object> itemsList, String displayName) {
        String key = complexProperty.getName();
        if (StringUtils.isBlank(displayName)) {
            displayName = getFieldName(complexProperty);
        }
        Map node = createContainNode(key, displayName, itemsList);
        if (complexProperty instanceof CreaterProp) {
            node.put("Icon", "chuangjianren");
        } else if (complexProperty instanceof ModifierProp) {
            node.put("Icon", "xiugairen");
        } else if (complexProperty instanceof MaterielProp) {
            node.put("Icon", "wuliao");
        }
        return node;
    }

    /**
     * Same as the complex-property version, but without an icon.
     */
    protected Map<String, Object> createContainNode(MulBasedataProp mulBasedataProp, List<Object> itemsList, String displayName) {
        String key = mulBasedataProp.getName();
        if (StringUtils.isBlank(displayName)) {
            displayName = getFieldName(mulBasedataProp);
        }
        return createContainNode(key, displayName, itemsList);
    }

    /**
     * Passing null makes the display name come from getFieldName.
     */
    protected Map<String, Object> createContainNode(IComplexProperty complexProperty, List<Object> itemsList) {
        return createContainNode(complexProperty, itemsList, null);
    }

    /**
     * Pictures are the only properties given a control type other than Text.
     */
    protected String getControlType(IDataEntityProperty property) {
        if (property instanceof PictureProp) {
            return FieldType.Image.getCode();
        }
        return FieldType.Text.getCode();
    }

    /**
     * Stores the format under InitAttr and the icon on the node, and also returns the InitAttr
     * map. Image and Attach map to the Text format code; e.g. a DateProp gets the Date code and
     * the Date icon.
     */
    protected Map setAttr(Map<String, Object> node, IDataEntityProperty property) {
        Map intiAttr = new HashMap<>();
        FieldType fieldType = getFieldType(property);
        intiAttr.put("TextFormat", fieldType == FieldType.Image ? FieldType.Text.getCode() : ((fieldType == FieldType.Attach) ? FieldType.Text.getCode() : fieldType.getCode()));

        if (property instanceof AmountProp) {
            AmountProp amountProp = (AmountProp) property;
            String controlName = amountProp.getControlPropName();
            // A currency code is marked only when the amount field names a controlling property.
            if (StringUtils.isNotBlank(controlName)) {
                intiAttr.put("CurrencyCode", "FROM_CURRENCY");
            }
        }
        if (property instanceof DecimalProp) {
            DecimalProp fieldProp = (DecimalProp) property;
            // IgnoreZero is the inverse of zero-show, so a field set not to show zeros gets
            // IgnoreZero=true.
            boolean zeroShow = fieldProp.isZeroShow();
            node.put("IgnoreZero", !zeroShow);
        }

        node.put("Icon", fieldType.getIcon());
        node.put("InitAttr", intiAttr);
        return intiAttr;
    }

    /**
     * The first matching check wins; e.g. a property that is both AmountProp and DecimalProp is
     * classed as Amount.
     */
    private static FieldType getFieldType(IDataEntityProperty property) {
        if (property instanceof DateProp || property instanceof DateTimeProp) {
            return FieldType.Date;
        }
        if (property instanceof TimeProp) {
            return FieldType.Time;
        }
        if (property instanceof AmountProp || property instanceof PriceProp) {
            return FieldType.Amount;
        }
        if (property instanceof DecimalProp) {
            return FieldType.Number;
        }
        if (property instanceof PictureProp) {
            return FieldType.Image;
        }
        if (property instanceof AttachmentProp) {
            return FieldType.Attach;
        }
        return FieldType.Text;
    }


    /**
     * Keeps properties in metadata order, not filter order. Without filtering, the type's
     * collection is returned as it is.
     */
    private List<IDataEntityProperty> filterProperty(IDataEntityType dataEntityType, boolean enableFilter) {
        if (!enableFilter || filterFields == null) {
            return dataEntityType.getProperties();
        }
        DataEntityPropertyCollection properties = dataEntityType.getProperties();
        List<IDataEntityProperty> result = new ArrayList<>(properties.size());

        for (IDataEntityProperty property : properties) {
            String name = property.toString();
            if (StringUtils.isBlank(name)) {
                continue;
            }
            // Range-linked time and datetime properties keep their full name with the colon part;
            // all others compare only the text before the first colon.
            String[] split = name.split(colon_split);
            if (split.length > 0 && !rangeProp(property)) {
                name = split[0];
            }
            // Reference primary keys are matched by the name before their last "_id"; e.g.
            // "customer_id" is kept when "customer" is in filterFields.
            if (property instanceof PKFieldProp) {
                boolean refId = ((PKFieldProp) property).isRefId();
                //获取_id的字段并且比较
                if (refId && filterFields.contains(name.substring(0, name.lastIndexOf("_id")))) {
                    result.add(property);
                    filterFields.remove(name.substring(0, name.lastIndexOf("_id")));
                }
            } else if (filterFields.remove(name)) {
                result.add(property);
            }
        }
        return result;
    }

    /**
     * True for time or datetime properties bound to a range, which filterProperty compares by full
     * name.
     */
    private boolean rangeProp(IDataEntityProperty property) {
        return ((property instanceof TimeProp) && (((TimeProp) property).getRelateTimeRange() != null)
                || ((property instanceof DateTimeProp) && (((DateTimeProp) property).getRelateDateTimeRange() != null)));
    }

    /**
     * Mutable carrier for the recursive walk. One instance is reused and overwritten at each level
     * of complex-property recursion.
     */
    static class DsBuildInfo {
        private IDataEntityType dataEntityType;
        private String viewPrefix;
        private String parentKey;
        private boolean enableFilter;

        public IDataEntityType getDataEntityType() {
            return dataEntityType;
        }

        public void setDataEntityType(IDataEntityType dataEntityType) {
            this.dataEntityType = dataEntityType;
        }

        public String getViewPrefix() {
            return viewPrefix;
        }

        public void setViewPrefix(String viewPrefix) {
            this.viewPrefix = viewPrefix;
        }

        public String getParentKey() {
            return parentKey;
        }

        public void setParentKey(String parentKey) {
            this.parentKey = parentKey;
        }

        public boolean isEnableFilter() {
            return enableFilter;
        }

        public void setEnableFilter(boolean enableFilter) {
            this.enableFilter = enableFilter;
        }
    }
}
