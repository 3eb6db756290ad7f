/*
 * Records each matching property's display name under its qualified path, and on consumption
 * appends that name to a caller-supplied List<String> passed as the object. It does not scan on
 * construction, so scanTypeFields must be called before processing.
 */
package kd.bos.print.service.dataprovider.typeparse;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DisplayNameTypeParser  extends AbstractTypeParser {

    protected DisplayNameTypeParser(DynamicObjectType dt, Set<String> targetFields, Class<?>... clazz) {
        super(dt, targetFields, clazz);
    }

    @Override
    public void recordParseMsg(String propQulifiedName, IDataEntityProperty prop) {
        itemMap.put(propQulifiedName, ((DynamicProperty)prop).getDisplayName().toString());
    }

    @Override
    public void consumeParseMsg(String propQulifiedName, String curKey, Object obj) {
        Object object = itemMap.get(propQulifiedName);
        String s = object.toString();
        @SuppressWarnings("unchecked")
        List<String> nameList = (List<String>) obj;
        nameList.add(s);
    }
}
