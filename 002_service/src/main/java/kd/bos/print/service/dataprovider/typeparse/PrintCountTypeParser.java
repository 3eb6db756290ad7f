/*
 * Adds one to print-count fields on runtime objects. It scans in its own constructor, and its scan
 * override only looks at the top-level properties of a main entity type, so keys are bare field
 * names and a type of any other kind records nothing. Each recorded value is simply its own key.
 */
package kd.bos.print.service.dataprovider.typeparse;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;

import org.apache.commons.lang.StringUtils;

public class PrintCountTypeParser  extends AbstractTypeParser{

    protected PrintCountTypeParser(DynamicObjectType dt, Set<String> targetFields, Class<?>... clazz) {
        super(dt, targetFields, clazz);
        // Runs the overriding scan below, so itemMap is filled before the constructor returns.
        scanTypeFields();
    }

    @Override
    public void recordParseMsg(String propQulifiedName, IDataEntityProperty prop) {
        itemMap.put(propQulifiedName, propQulifiedName);
    }

    @Override
    public void consumeParseMsg(String propQulifiedName, String curKey, Object object) {
        DynamicObject obj = (DynamicObject)object;
        if(curKey.indexOf('.') == -1){//普通字段。
            // The stored count is read as a Long and written back one higher, so 2 becomes 3.
            Long printCount = obj.getLong(curKey);
            obj.set(curKey, printCount + 1);
        } else {
            // A dotted key is resolved as in the enum parser: the first segment selects an entry
            // collection, whose rows are each updated, or a basedata object; anything else is
            // skipped.
            String mainPropName = StringUtils.substringBefore(curKey, ".");
            String subPropName = StringUtils.substringAfter(curKey, ".");
            Object element = obj.get(mainPropName);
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

    @Override
    protected void scanTypeFields(IDataEntityType entityType, String prefix, int level) {
        // The level argument is ignored and nothing recurses, so nested entry and basedata fields
        // are never recorded.
        if(entityType instanceof  MainEntityType){
            DataEntityPropertyCollection properties = entityType.getProperties();
            String propName = null;
            for (IDataEntityProperty prop : properties) {
                if (isInstanceOf(prop)) {
                    propName = prop.getName();
                    String newPrefix = prefix + propName;
                    recordParseMsgWhenMeetTarget(newPrefix, prop);
                }
            }
        }
    }
}
