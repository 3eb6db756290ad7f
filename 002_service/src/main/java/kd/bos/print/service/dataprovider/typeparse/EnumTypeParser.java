/*
 * Replaces stored combo codes on runtime objects with their display names. Scanning records each
 * combo property's items keyed by qualified path, excluding item-class type combos. Consumption
 * follows that path through entry rows and basedata objects to the owning object and rewrites the
 * field in place.
 */
package kd.bos.print.service.dataprovider.typeparse;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.lang.StringUtils;

/**
 *描述：枚举类型预处理类
 */

public class EnumTypeParser extends AbstractTypeParser {
    private static Log log = LogFactory.getLog(EnumTypeParser.class);

    protected EnumTypeParser(DynamicObjectType dt, Set<String> targetFields, Class<?>... clazz) {
        super(dt, targetFields, clazz);
    }

    @Override
    public void recordParseMsg(String propQulifiedName, IDataEntityProperty prop) {
        if (prop instanceof ComboProp && !(prop instanceof ItemClassTypeProp)) {
            itemMap.put(propQulifiedName, ((ComboProp) prop).getComboItems());
        }
    }

    @Override
    public void consumeParseMsg(String propQulifiedName, String curKey, Object object) {
        DynamicObject obj = (DynamicObject)object;
        IDataEntityType dataEntityType = obj.getDataEntityType();
        String entityName = dataEntityType.getName();
        // An object of the PlainObject type holds the value under the whole key, dotted or not, so
        // it is rewritten directly without descending.
        if("PlainObject".equals(entityName)){ //枚举属性所在的类型是PlainObject
            String enumValue = obj.getString(curKey);
            String enumName = getEnumKeyByValue(propQulifiedName, enumValue);
            obj.set(curKey, enumName);
        } else if(curKey.indexOf('.') == -1){//普通枚举字段。
            String enumValue = obj.getString(curKey);
            String enumName = getEnumKeyByValue(propQulifiedName, enumValue);
            obj.set(curKey, enumName);
        }else {
            // Splits at the first dot: "items.status" gives main "items" and sub "status", and a
            // deeper key keeps its remaining dots for the next recursive step.
            String mainPropName = StringUtils.substringBefore(curKey, ".");
            String subPropName = StringUtils.substringAfter(curKey, ".");
            Object element = obj.get(mainPropName);
            // Entry collections are rewritten row by row; a referenced object is followed only
            // when its type is basedata, and any other or null value leaves the field unchanged.
            if (element instanceof DynamicObjectCollection) {
                DynamicObjectCollection entry = obj.getDynamicObjectCollection(mainPropName);
                for (DynamicObject entryRowObj : entry) {
                    consumeParseMsg(propQulifiedName, subPropName, entryRowObj);
                }
            } else if(element instanceof DynamicObject){
                DynamicObject baseData = (DynamicObject) element;
                if (baseData.getDataEntityType() instanceof BasedataEntityType) {
                    consumeParseMsg(propQulifiedName, subPropName, baseData);
                }
            }
        }
    }

    /**
     * Maps a stored code, or comma-separated codes, to names joined by commas. With items A to X
     * and B to Y, value "B,A" gives "X,Y", because output follows item order, not input order.
     * Unknown codes and blank names are dropped; a null value is logged and yields an empty
     * string, as does a path with no recorded items.
     */
    private String getEnumKeyByValue(String propName, String value) {
        List<ValueMapItem> comboItems = (List<ValueMapItem>) itemMap.get(propName);
        if(comboItems != null){
            if(value!=null){
                String[] enumValues = new String[]{value};
                if(value.contains(",")){
                    enumValues = value.split(",");
                }
                List<String> values = new ArrayList<>();
                for (ValueMapItem comboItem : comboItems) {
                    for(int i = 0; i < enumValues.length; i++){
                        if(Objects.equals(enumValues[i], comboItem.getValue())){
                            String v = comboItem.getName().toString();
                            if(StringUtils.isNotBlank(v)){
                                values.add(comboItem.getName().toString());
                            }
                        }
                    }
                }
                return StringUtils.join(values.toArray(new String[values.size()]), ",");
            } else {//value为空
                log.error("打印：名称为(" + propName + ")的枚举属性的值为Null, 请检查。");
            }

        }
        return "";
    }
}
