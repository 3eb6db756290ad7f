/*
 * Walks an entity's property metadata once to find properties of the configured classes, lets a
 * subclass record per-field data keyed by a dotted qualified name such as "items.status", and
 * later applies that data to runtime objects. scanTypeFields must run before processTypeField,
 * because processing only touches keys present in itemMap and returns at once when it is empty.
 * Subclasses decide what to record and how to consume it, while this class supplies the recursive
 * walk, the class matching and the intersection of recorded keys with the fields a caller uses.
 */
package kd.bos.print.service.dataprovider.typeparse;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.SubEntryProp;

/**
 * @className: AbstractTypeParser
 * @description: 预处理类，判断数据是否是需要的类型。这部分会在预处理阶段做，以后取数，不需要再判断。
 */

public abstract class AbstractTypeParser {

    // Map(枚举值的扩展属性，枚举对应关系)
    protected Map<String, Object> itemMap;
    protected DynamicObjectType dt;
    protected Class<?>[] clazzes;
    protected Set<String> targetFields;

    /**
     * clazz lists the property classes a field must be an instance of to be recorded, so an empty
     * array matches nothing; itemMap always starts empty.
     */
    protected AbstractTypeParser(DynamicObjectType dt, Set<String> targetFields, Class<?>... clazz) {
        itemMap = new HashMap<>();
        this.dt = dt;
        this.clazzes = clazz;
        this.targetFields = targetFields;
    }

    /**
     * 匹配到目标字段后的解析逻辑
     */
    public abstract void recordParseMsg(String propQulifiedName, IDataEntityProperty prop);

    /**
     *  数据处理逻辑。
     */
    public abstract void consumeParseMsg(String propQulifiedName, String curKey, Object objClone);

    /**
     * Replaces the recorded map outright, and processTypeField then works from the keys of the new
     * map.
     */
    public void setItemMap(Map<String, Object> itemMap) {
        this.itemMap = itemMap;
    }

    /**
     * 扫描字段类型，
     * 1、收集符合预期类型字段
     */
    public void scanTypeFields() {
        // Starts at the root type with an empty prefix, so top-level fields get bare names and
        // nested ones get dotted paths.
        scanTypeFields(this.dt, "");
    }

    /**
     * 扫描可获取字段
     */
    protected void scanTypeFields(IDataEntityType entityType, String prefix) {
        scanTypeFields(entityType, prefix, 1);
    }

    /**
     * 扫描可获取字段
     */
    protected void scanTypeFields(IDataEntityType entityType, String prefix, int level) {
        // Only levels 1 to 3 are scanned, and each entry, subentry or basedata descent adds one,
        // so a chain of references stops after the third level instead of recursing without end.
        if (entityType != null && level < 4) {//防止递归嵌套
            DataEntityPropertyCollection properties = entityType.getProperties();
            String propName = null;
            for (IDataEntityProperty prop : properties) {
                propName = prop.getName();
                String newPrefix = prefix + propName;
                // Hook for subclasses to prune fields: when it rejects a name, neither the field
                // nor anything beneath it is scanned.
                if(!isUseFieldWithPrefix(newPrefix)){//检查是否需要使用字段
                    continue;
                }
                if (prop instanceof SubEntryProp){
                    // A subentry's children are prefixed with its own name only, not with the full
                    // path it was reached by.
                    scanTypeFields(((EntryProp) prop).getDynamicCollectionItemPropertyType(), propName + ".",level + 1);
                }
                if (prop instanceof EntryProp) {
                    // Entry rows are scanned under the full path, so entry "items" at the root
                    // gives child paths such as "items.qty".
                    scanTypeFields(((EntryProp) prop).getDynamicCollectionItemPropertyType(), newPrefix + ".",level + 1);
                }
                // 拿到扩展属性中的枚举值。
                if (prop instanceof ItemClassProp && isInstanceOf(prop)) {// 物料扩展属性实体
                    // 1、获取物料字段
                    recordParseMsgWhenMeetTarget(newPrefix + ".number", prop);
                    // A matching item-class property is recorded under its .number and .name
                    // sub-paths rather than under its own name.
                    recordParseMsgWhenMeetTarget(newPrefix + ".name", prop);
                } else if (prop instanceof BasedataProp && !(prop instanceof FlexProp)) {
                    // Basedata other than flex is not matched itself; its referenced entity is
                    // loaded from the metadata cache and scanned, so basedata "customer" holding a
                    // combo "grade" yields "customer.grade". Missing metadata skips the field.
                    MainEntityType baseType = EntityMetadataCache.getDataEntityType(((BasedataProp)prop).getComplexType().getName());
                    if (baseType != null) {
                        scanTypeFields(baseType, newPrefix + ".",level + 1);
                    }
                } else {
                    // Any other property is recorded under its full dotted path when it matches
                    // one of the classes.
                    if (isInstanceOf(prop)) {
                        recordParseMsgWhenMeetTarget(newPrefix, prop);
                    }
                }
            }
        }
    }

    /**
     * 判断是否是有意义的字段(含数据)
     * @param prefix 为字段前部分
     */
    protected boolean isUseFieldWithPrefix(String prefix){
        return true;
    }

    /**
     * 匹配到目标字段后的解析逻辑
     */
    protected void recordParseMsgWhenMeetTarget(String field, IDataEntityProperty prop){
        recordParseMsg(field, prop);
    }

    /**
     * 判断是否获取的字段是否是该字段类型
     */
    protected boolean isInstanceOf(IDataEntityProperty prop){
        for(Class<?> clazz : clazzes){
            if(clazz.isInstance(prop)){
                return true;
            }
        }
        return false;
    }

    /**
     * 处理枚举属性
     */
    public void processTypeField(DynamicObject obj, final Set<String> usedFields) {
        processTypeField((Object)obj, usedFields);
    }

    public void processTypeField(Object obj, final Set<String> usedFields) {
        if (obj != null && usedFields != null && !usedFields.isEmpty() ) {
            // Nothing was recorded, so there is nothing to apply.
            if(itemMap.isEmpty()){
                return;
            }
            // 1、取两个集合的交集
            Set<String> keySet = getTypeFields();
            // getTypeFields returns a fresh copy, so keeping only the used fields here leaves
            // itemMap untouched.
            keySet.retainAll(usedFields);
            if(keySet.size() > 0){
                keySet.forEach(usedEnumField -> {
                    // The qualified name and the current key start equal; subclasses shorten the
                    // key while descending and keep the name for the itemMap lookup.
                    consumeParseMsg(usedEnumField, usedEnumField, obj);
                });
            }
        }
    }

    /**
     * 处理枚举属性
     */
    public void processTypeField(List<DynamicObject> objs, final Set<String> usedEnumFields) {
        // Each object is processed on its own against the same used-field set; a null or empty
        // list does nothing.
        if (objs != null && !objs.isEmpty()) {
			objs.forEach(dynObj -> {
                processTypeField(dynObj, usedEnumFields);
            });
        }
    }

    public Set<String> getTypeFields() {
        Set<String> keySet = new HashSet<>();
        keySet.addAll(itemMap.keySet());
        return keySet;
    }

    public Class<?>[] getClazz() {
        return clazzes;
    }

    public void setClazz(Class<?>[] clazz) {
        this.clazzes = clazz;
    }

    public Map<String, Object> getItemMap() {
        return itemMap;
    }

    public DynamicObjectType getDt() {
        return dt;
    }

    public void setDt(DynamicObjectType dt) {
        this.dt = dt;
    }

}
