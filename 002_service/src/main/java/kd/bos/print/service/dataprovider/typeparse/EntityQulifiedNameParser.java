/*
 * Collects the qualified paths of every matching property into nameSet instead of itemMap, and on
 * consumption adds all of them to a caller-supplied Set<String>. consumeParseMsg ignores its name
 * and key arguments, so each call contributes the whole set.
 */
package kd.bos.print.service.dataprovider.typeparse;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityQulifiedNameParser extends AbstractTypeParser{

    private Set<String> nameSet = new HashSet<>();
    protected EntityQulifiedNameParser(DynamicObjectType dt, Set<String> targetFields, Class<?>... clazz) {
        super(dt, targetFields, clazz);
        this.nameSet = new HashSet<>();
    }

    @Override
    public void recordParseMsg(String propQulifiedName, IDataEntityProperty prop) {
        nameSet.add(propQulifiedName);
    }

    @Override
    public void consumeParseMsg(String propQulifiedName, String curKey, Object obj) {
        @SuppressWarnings("unchecked")
        Set<String> nameList = (Set<String>) obj;
        nameList.addAll(nameSet);
    }

    public Set<String> getNameSet() {
        return nameSet;
    }
}
