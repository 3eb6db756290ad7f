/*
 * Builds the data source for a query entity. The result is tagged as the main table, as the bill
 * builder does. Its Items come from an overridden buildItems, which walks the query's select
 * fields in order. Each field alias is looked up in a flat map of dotted property paths built
 * recursively by getAllFieldKey. Aliases without a matching property are dropped. Flex properties
 * are expanded through buildFlexNodes. Every other match becomes a field node named by the select
 * field's display name.
 */
package kd.bos.print.business.designer.datasource.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.list.JoinProperty;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.print.business.designer.datasource.DsType;
import kd.bos.util.StringUtils;

/**
 * 查询实体数据源构造
 */
public class QueryDsBuilder extends SimpleDsBuilder{

    @Override
    public void init() {
        super.init();

        dsType = DsType.Main;
    }

    @Override
    public Map<String, Object> build() {
        // init runs first, as in BillDsBuilder, so that its fields are set before the base map is
        // built.
        init();
        Map<String, Object> ds = super.build();
        // tag 添加主表标记
        Map<String, Object> tag = new HashMap<>(2);
        dsType = DsType.Main;
        tag.put("Name", ResManager.loadKDString("主表", "PrintDataSourceUtil_0", "bos-print-business", new Object[0]));
        tag.put("Color", "#FF991C");
        ds.put("Tag", tag);

        List items = buildItems();
        ds.put("Items", items);
        return ds;
    }

    @Override
    protected List<Object> buildItems(IDataEntityType dataEntityType, String viewPrefix, boolean enableFilter) {
        // 字段
        QueryEntityType queryEntityType = (QueryEntityType)dataEntityType;
        List<QuerySelectField> selectFields = queryEntityType.getSelectFields();
        // Keys in this map are paths from the query's root. For example, a field "number" inside
        // complex property "org" is stored as "org.number", and a select field's alias must equal
        // its key exactly.
        Map<String, IDataEntityProperty> allHeadField = getAllFieldKey("", queryEntityType);
        List<Object> nodes = new ArrayList<>(selectFields.size());
        for (QuerySelectField field : selectFields) {
            String key = field.getAlias();
            IDataEntityProperty property = allHeadField.get(key);
            // Aliases that point at excluded or unsupported properties, such as entries, joins or
            // other types, are skipped without error.
            if (property == null) {
                continue;
            }
            // A flex field adds its own nodes through buildFlexNodes instead of a single field
            // node.
            if (property instanceof FlexProp) {
                buildFlexNodes(nodes, (FlexProp)property, viewPrefix);
                continue;
            }
            nodes.add(createFieldNode(field, property, viewPrefix));
        }
        return nodes;
    }

    /**
     * Flattens a type into a map from prefixed name to property. Field, flex and multi-basedata
     * properties are stored as leaves. Entry and join properties are ignored. Any other complex
     * property is recursed into with its name plus a dot appended to the prefix. When two paths
     * collide, the one stored later overwrites the earlier.
     */
    private Map<String, IDataEntityProperty> getAllFieldKey(String prefix, IDataEntityType dataEntityType) {
        DataEntityPropertyCollection properties = dataEntityType.getProperties();
        Map<String, IDataEntityProperty> propMap = new HashMap<>(16);
        for (IDataEntityProperty property : properties) {
            // 排除分录和关联属性
            if (property instanceof EntryProp || property instanceof JoinProperty) {
                continue;
            }
            if (property instanceof FieldProp
                    || property instanceof FlexProp
                    || property instanceof MulBasedataProp) {
                propMap.put(prefix + property.getName(), property);
                continue;
            }
            // An item-class property contributes the number and name properties of its referenced
            // type. These are keyed by their own names under the current prefix, without the
            // item-class property's name. With an empty prefix, this gives keys such as "number"
            // and "name".
            if (property instanceof ItemClassProp) {
                ItemClassProp itemClassProp = (ItemClassProp)property;
                IDataEntityType complexType = itemClassProp.getComplexType();
                if (complexType == null) {
                    continue;
                }
                // This cast requires the complex type to be a RefEntityType.
                RefEntityType refEntityType = (RefEntityType) complexType;
                DynamicProperty numberProp = refEntityType.getProperty(refEntityType.getNumberProperty());
                propMap.put(prefix + numberProp.getName(), numberProp);
                DynamicProperty nameProp = refEntityType.getProperty(refEntityType.getNameProperty());
                propMap.put(prefix + nameProp.getName(), nameProp);
                continue;
            }
            if (property instanceof IComplexProperty) {
                // 处理复合类型字段
                IComplexProperty complexProperty = (IComplexProperty)property;
                String prefixName = "";
                // The prefix grows by one segment per level. For example, prefix "org." and
                // property "parent" give "org.parent.".
                if (StringUtils.isBlank(prefix)) {
                    prefixName = complexProperty.getName() + ".";
                } else {
                    prefixName = prefix + complexProperty.getName() + ".";
                }
                Map nodes = getAllFieldKey(prefixName, complexProperty.getComplexType());
                propMap.putAll(nodes);
            }
        }
        return propMap;
    }

    /**
     * Key is the select field's alias and Name is its display name rather than the property name.
     * ViewName is set only for a non-blank viewPrefix, so "Sales" and "Amount" give
     * "Sales.Amount". Type and the further attributes from setAttr are derived from the matched
     * property.
     */
    private Map<String, Object> createFieldNode(final QuerySelectField field, final IDataEntityProperty property, final String viewPrefix){
        Map<String, Object> node = new HashMap<>(5);
        node.put("Key", field.getAlias());
        node.put("Type", getControlType(property));
        String name = field.getDisplayName();
        node.put("Name", name);
        if (kd.bos.dataentity.utils.StringUtils.isNotBlank(viewPrefix)) {
            node.put("ViewName", viewPrefix + "." + name);
        }

        node.put("IsField", Boolean.TRUE);
        // 添加字段其他属性
        setAttr(node, property);
        return node;
    }

}
