/*
 * Builds the print designer's field tree for a form as nested maps. Field nodes carry Key, Type,
 * Name, an optional ViewName, IsField, Icon and InitAttr, and container nodes group the fields of
 * a basedata reference. basedataEntityNode reads the referenced basedata's design metadata,
 * caching the top-level read in localCache by entity id, and recurses into nested basedata with
 * treeHeight bounding the depth. Subclasses configure filtering through the chained setters before
 * building, and isShowField plus the field-class checks decide which items become nodes.
 */
package kd.bos.print.business.designer.datasource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.businessfield.AbstractBasedataField;
import kd.bos.metadata.entity.businessfield.AmountField;
import kd.bos.metadata.entity.businessfield.AssistantField;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.bos.metadata.entity.businessfield.BillTypeField;
import kd.bos.metadata.entity.businessfield.CreaterField;
import kd.bos.metadata.entity.businessfield.CurrencyField;
import kd.bos.metadata.entity.businessfield.ItemClassField;
import kd.bos.metadata.entity.businessfield.ItemClassTypeField;
import kd.bos.metadata.entity.businessfield.MasterIdField;
import kd.bos.metadata.entity.businessfield.MaterielField;
import kd.bos.metadata.entity.businessfield.ModifierField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.businessfield.OrgField;
import kd.bos.metadata.entity.businessfield.PeriodField;
import kd.bos.metadata.entity.businessfield.PriceField;
import kd.bos.metadata.entity.businessfield.UserField;
import kd.bos.metadata.entity.commonfield.AdminDivisionField;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.PictureField;
import kd.bos.metadata.entity.commonfield.RadioField;
import kd.bos.metadata.entity.commonfield.TimeField;
import kd.bos.metadata.entity.commonfield.TimeRangeField;

/**
 * 单据模板的公共代码
 */
public abstract class FormDsBuilder extends BaseDsBuilder {

    /**
     * When non-null and non-empty this acts as a whitelist of exact field classes, compared with
     * equals on getClass, so a subclass of a listed class does not match. When set it also leaves
     * org containers and the short name/number containers empty.
     */
    protected List<Class<? extends Field<?>>> showFields;

    //打印暂时不支持的字段
    protected static final Set<Class<?>> NO_SUPPORT_FIELDS = new HashSet<Class<?>>();

    //是否检测数据库实际存在的字段
    protected boolean isCheckDBField = true;

    /**
     * Reads basedata design metadata inside basedataEntityNode; top-level reads go through
     * localCache, while the nested reads under an org field are not cached.
     */
    protected MetadataReader metadataReader = new MetadataReader();

    private static final String PROJECT_NAME = "bos-print-business";

    /**
     * numberKey/numberAlias and nameKey/nameAlias are only used for the two fixed children of an
     * ItemClassField.
     */
    private String numberKey = "number";

    private String numberAlias = ResManager.loadKDString("编码", "FormDsBuilder_0", PROJECT_NAME, new Object[0]);

    private String nameKey = "name";

    private String nameAlias = ResManager.loadKDString("名称", "FormDsBuilder_1", PROJECT_NAME, new Object[0]);

    static {
        // isSupportInPrint matches these by exact class, so subclasses of PeriodField or
        // AdminDivisionField are not excluded.
        NO_SUPPORT_FIELDS.add(PeriodField.class);
        NO_SUPPORT_FIELDS.add(AdminDivisionField.class);
    }

    /**
     * Stores the list by reference and returns this for chaining; a null or empty list disables
     * the whitelist.
     */
    public FormDsBuilder setShowFields(List<Class<? extends Field<?>>> showFields) {
        this.showFields = showFields;
        return this;
    }

    public FormDsBuilder setCheckDBField(boolean checkDBField) {
        isCheckDBField = checkDBField;
        return this;
    }

    /**
     * A MasterIdField under a materiel field is let through here, even though the one-argument
     * rule rejects every MasterIdField; all other elements get the normal rule.
     */
    private boolean isShowField(EntityItem<?> element, AbstractBasedataField basedataField) {
        if (basedataField instanceof MaterielField && element instanceof MasterIdField) {
            return true;
        }
        return isShowField(element);
    }

    /**
     * 生成的字段是否支持打印
     */
    protected boolean isShowField(EntityItem<?> element) {
        // Example: with showFields = [DateField.class], a DateTimeField element is rejected
        // because only exact class equality counts.
        if (this.showFields != null && !this.showFields.isEmpty() && this.showFields.stream().<Boolean>noneMatch(clazz -> clazz.equals(element
                .getClass()))) {
            return false;
        }
        // Even when whitelisted, master id, radio and basedata-property fields are never shown by
        // this rule.
        if (element instanceof MasterIdField
                || element instanceof RadioField || element instanceof BasedataPropField) {
            return false;
        }
        return true;
    }

    protected boolean isSupportInPrint(EntityItem<?> field) {
        return !NO_SUPPORT_FIELDS.contains(field.getClass());
    }

    /**
     * Same as the four-argument form with no ViewName, so the node has no ViewName entry.
     */
    protected Map<String, Object> createFieldNode(String key, String name, EntityItem<?> field) {
        return createFieldNode(key, name, null, field);
    }

    /**
     * 创建字段类型的树结构
     */
    protected Map<String, Object> createFieldNode(String key, String name, String viewName, EntityItem<?> field) {
        Map<String, Object> node = new HashMap<>();
        node.put("Key", key);
        node.put("Type", getControlType(field));
        node.put("Name", name);
        // ViewName is added only when non-blank; otherwise the key is absent rather than empty.
        if (StringUtils.isNotBlank(viewName))
            node.put("ViewName", viewName);
        node.put("IsField", Boolean.TRUE);
        // setAttr writes Icon and InitAttr into the node; its returned map is not needed here.
        setAttr(node, field);
        return node;
    }

    /**
     * 创建容器类型的树结构
     *
     * @param basedataField 容器字段
     * @param itemsList     容器下面包含的内容
     */
    protected Map<String, Object> createContainNode(AbstractBasedataField basedataField, List<Object> itemsList) {
        // Creator, modifier and materiel references get a specific icon; other kinds keep whatever
        // the three-argument overload sets.
        String key = basedataField.getKey();
        String name = basedataField.getName().toString();
        Map<String, Object> node = createContainNode(key, name, itemsList);
        if (basedataField instanceof CreaterField) {
            node.put("Icon", "chuangjianren");
        } else if (basedataField instanceof ModifierField) {
            node.put("Icon", "xiugairen");
        } else if (basedataField instanceof MaterielField) {
            node.put("Icon", "wuliao");
        }
        return node;
    }

    /**
     * 获取基础资料字段以及下面的属性
     *
     * @param headKey       第一个参数对应key属性的值
     * @param headName      第一个参数对应Name属性的值
     */
    protected Map<String, Object> basedataEntityNode(AbstractBasedataField basedataField, String headKey, String headName, int treeHeight) {
        // Stays null and is returned as null when baseEntityId or the field's column name is
        // blank; callers skip null results.
        Map<String, Object> eleNode = null;
        String baseEntityId = basedataField.getBaseEntityId();
        // Item class fields get fixed number and name children built from the field itself, so no
        // metadata is read; ViewName is e.g. "Head.<alias>".
        if (basedataField instanceof ItemClassField) {
            List<Object> itemsList = new ArrayList<>();
            //编码
            itemsList.add(createFieldNode(numberKey, numberAlias, headName + "." + numberAlias, basedataField));
            //名称
            itemsList.add(createFieldNode(nameKey, nameAlias, headName + "." + nameAlias, basedataField));
            eleNode = createContainNode(basedataField.getKey(), basedataField.getName().toString(), itemsList);
            return eleNode;
        }

        if (StringUtils.isNotBlank(baseEntityId)) {
            if (StringUtils.isNotBlank(basedataField.getFieldName())) {
                // Metadata is cached per baseEntityId, so several references to the same basedata
                // cause one read.
                EntityMetadata baseMetadata = localCache.get(baseEntityId);
                if (baseMetadata == null) {
                    baseMetadata = (EntityMetadata) this.metadataReader.readMeta(baseEntityId, OrmUtils.getDataEntityType(DesignEntityMeta.class), true);
                    localCache.put(baseEntityId, baseMetadata);
                }
                //number
                String number = baseMetadata.getKey();
                boolean isControlShowfield = this.showFields != null && !this.showFields.isEmpty();
                List<Object> itemsList = new ArrayList<>();
                // Full expansion happens only below depth 3 and never for user, bill type or
                // assistant references. Example: MainDsBuilder starts at 2, so a customer field
                // expands its own fields; a basedata field inside it recurses at 3 and falls to
                // the short branch listing only its name and number.
                if (treeHeight < 3 && !(basedataField instanceof UserField) && !(basedataField instanceof BillTypeField) && !(basedataField instanceof AssistantField)) {
                    //组织
                    if (basedataField instanceof OrgField) {
                        // With a whitelist set, the org container is built with no children.
                        if (!isControlShowfield) {
                            // The runtime entity type restricted by the field's runtime ref props
                            // decides which metadata items are listed: only those whose key is in
                            // allFields.
                            BasedataEntityType dt = EntityMetadataCache.<BasedataEntityType>getSubDataEntityType(number, basedataField.getRuntimeRefProps());
                            Map<String, IDataEntityProperty> allFields = dt.getAllFields();
                            Set<String> properties = allFields.keySet();
                            for (EntityItem<?> element : baseMetadata.getItems()) {
                                if (properties.contains(element.getKey())) {
                                    if (element instanceof BasedataField) {
                                        List eleList = new ArrayList<>();
                                        // A basedata property of the org becomes an inner
                                        // container holding only that basedata's name and number
                                        // properties.
                                        EntityMetadata refMetadata = (EntityMetadata) this.metadataReader.readMeta(((BasedataField) element).getBaseEntityId(), OrmUtils.getDataEntityType(DesignEntityMeta.class), true);
                                        BasedataEntityType subEType = EntityMetadataCache.<BasedataEntityType>getSubDataEntityType(refMetadata.getKey(), ((BasedataField) element).getRuntimeRefProps());
                                        String nameProperty = subEType.getNameProperty();
                                        String numberProperty = subEType.getNumberProperty();
                                        for (EntityItem<?> item : refMetadata.getItems()) {
                                            if (item.getKey().equals(nameProperty) || item.getKey().equals(numberProperty)) {
                                                String nodeName = item.getName().toString();
                                                eleList.add(createFieldNode(item.getKey(), nodeName, headName + "." + element.getName() + "." + nodeName, item));
                                            }
                                        }
                                        itemsList.add(createContainNode(element.getKey(), element
                                                .getName().toString(), eleList));
                                    } else {
                                        String nodeName = element.getName().toString();
                                        itemsList.add(createFieldNode(element.getKey(), nodeName, headName + "." + nodeName, element));
                                    }
                                }
                            }
                        }
                    } else {
                        // Non-org references walk the root entity's items, and dates, nested
                        // basedata and plain fields are handled per element.
                        for (EntityItem<?> element : baseMetadata.getRootEntity().getItems()) {
                            // A date range yields separate start and end nodes; the element itself
                            // still goes through the filters below and can be added again as a
                            // plain field.
                            if (element instanceof DateRangeField) {
                                DateRangeField dateRange = (DateRangeField) element;
                                if (StringUtils.isNotBlank(dateRange.getStartDateFieldName())) {
                                    // Example: headKey "customer" and start key "begindate" give
                                    // "customer.begindate".
                                    String newKey = headKey + "." + dateRange.getStartDateFieldKey();
                                    String newname = String.format(ResManager.loadKDString("%s-开始", "FormDsBuilder_2", "bos-print-business", new Object[0]), headName + "." + element.getName());
                                    itemsList.add(createFieldNode(newKey, newname, element));
                                }
                                if (StringUtils.isNotBlank(dateRange.getEndDateFieldName())) {
                                    String newKey = headKey + "." + dateRange.getEndDateFieldKey();
                                    String newname = String.format(ResManager.loadKDString("%s-结束", "FormDsBuilder_3", "bos-print-business", new Object[0]), headName + "." + element.getName());
                                    itemsList.add(createFieldNode(newKey, newname, element));
                                }
                            }
                            //过滤掉不支持的字段
                            if (!(element instanceof MulBasedataField) && element instanceof Field && StringUtils.isBlank(((Field) element).getFieldName())) {
                            } else {
                                // The empty branches drop hidden elements, assistant and
                                // item-class fields, and entry entities.
                                if (!isShowField(element, basedataField)) {
                                } else if (element instanceof AssistantField
                                        || element instanceof ItemClassTypeField
                                        || element instanceof ItemClassField
                                        //子实体后期需要支持,目前控制不出现
                                        || element instanceof EntryEntity) {
                                } else {
                                    boolean isLoadMateriel = false;
                                    // A master id under a business basedata reference is expanded
                                    // as basedata in its own right, at the same treeHeight.
                                    isLoadMateriel = basedataField instanceof BasedataField && ((BasedataField) basedataField).isBizBasedata() && element instanceof MasterIdField;
                                    // The display name is the dotted path, e.g. "Customer.Phone",
                                    // used as both Name and ViewName; the Key stays the bare
                                    // element key.
                                    String nodeName = new StringBuilder(headName).append(".").append(element.getName()).toString();
                                    if (isLoadMateriel) {
                                        Map<String, Object> node = basedataEntityNode((AbstractBasedataField) element, element.getKey(), nodeName, treeHeight);
                                        if (node != null) {
                                            itemsList.add(node);
                                        }
                                    } else if (element instanceof BasedataField) {//基础资料字段
                                        // Recursing with treeHeight + 1 limits nesting, so the
                                        // child container only lists name and number once it
                                        // reaches 3.
                                        Map<String, Object> node = basedataEntityNode((BasedataField) element, element.getKey(), nodeName, treeHeight + 1);
                                        if (node != null) {
                                            itemsList.add(node);
                                        }
                                    } else if (element instanceof Field) {
                                        itemsList.add(createFieldNode(element.getKey(), nodeName, nodeName, element));
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Short branch: only the name and number properties, and these nodes take
                    // their Type and InitAttr from the reference field, not the item.
                    if (!isControlShowfield) {
                        BasedataEntityType dt = EntityMetadataCache.<BasedataEntityType>getSubDataEntityType(number, basedataField.getRuntimeRefProps());
                        String nameProperty = dt.getNameProperty();
                        String numberProperty = dt.getNumberProperty();
                        for (EntityItem<?> element : baseMetadata.getItems()) {
                            if (element.getKey().equals(nameProperty) || element.getKey().equals(numberProperty)) {
                                String nodeName = element.getName().toString();
                                itemsList.add(createFieldNode(element.getKey(), nodeName, headName + "." + nodeName, basedataField));
                            }
                        }
                    }
                }
                // The container is built even when itemsList is empty.
                eleNode = createContainNode(basedataField, itemsList);
            }
        }
        return eleNode;
    }

    /**
     * 获取字段类型
     */
    private static String getControlType(EntityItem<?> element) {
        // Only picture fields are Image; everything else is Text.
        if (element instanceof PictureField)
            return FieldType.Image.getCode();
        return FieldType.Text.getCode();
    }

    /**
     * 设置字段的初始属性
     */
    private static Map setAttr(Map<String, Object> node, EntityItem<?> element) {
        Map intiAttr = new HashMap();
        FieldType fieldType = getFieldType(element);
        //图片在打印中不支持，打印需要是字符串
        String textFormat = fieldType.getCode();
        // Image fields still report a Text format, but the Icon written below stays the image
        // icon.
        if (fieldType == FieldType.Image) {
            textFormat = FieldType.Text.getCode();
        }
        intiAttr.put("TextFormat", textFormat);
        //金额字段，币种配置为自动
        if (element instanceof AmountField) {
            AmountField amountField = (AmountField) element;
            Field<?> controlField = amountField.getControlField();
            // Amounts or prices controlled by a currency field get CurrencyCode "FROM_CURRENCY";
            // others get no CurrencyCode entry.
            if (controlField instanceof CurrencyField) {
                intiAttr.put("CurrencyCode", "FROM_CURRENCY");
            }
        } else if (element instanceof PriceField) {
            PriceField priceField = (PriceField) element;
            Field<?> controlField = priceField.getControlField();
            if (controlField instanceof CurrencyField) {
                intiAttr.put("CurrencyCode", "FROM_CURRENCY");
            }
        }
        node.put("Icon", fieldType.getIcon());
        node.put("InitAttr", intiAttr);
        // Returns the InitAttr map, which callers here ignore.
        return intiAttr;
    }

    /**
     * 获取字段类型
     */
    private static FieldType getFieldType(EntityItem<?> element) {
        // Anything unmatched, including basedata and large-text fields, maps to Text.
        if (element instanceof DateField
                || element instanceof DateRangeField
                || element instanceof DateTimeField) {
            return FieldType.Date;
        } else if (element instanceof TimeField
                || element instanceof TimeRangeField) {
            return FieldType.Time;
        } else if (element instanceof AmountField
                || element instanceof PriceField) {
            return FieldType.Amount;
        } else if (element instanceof DecimalField)
            return FieldType.Number;
        else if (element instanceof PictureField)
            return FieldType.Image;
        return FieldType.Text;
    }
}
