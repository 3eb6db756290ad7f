/* Stand-in (host platform): base data as a reference sees it: a view of the base data type with the same fields. */
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class RefEntityType extends BasedataEntityType {
    private final ISimpleProperty primaryKey;

    public RefEntityType(BasedataEntityType of) {
        setName(of.getName());
        setAlias(of.getAlias());
        setDisplayName(of.getDisplayName());
        setAppId(of.getAppId());
        setNumberProperty(of.getNumberProperty());
        setNameProperty(of.getNameProperty());
        setMasteridType(of.getMasteridType());
        setMasteridPropName(of.getMasteridPropName());
        setFlexProperty(of.getFlexProperty());
        for (IDataEntityProperty p : of.getProperties()) {
            getProperties().add(p);
        }
        primaryKey = of.getPrimaryKey();
    }

    @Override
    public ISimpleProperty getPrimaryKey() {
        return primaryKey;
    }
}
