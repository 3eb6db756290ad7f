/*
 * Stand-in (host platform): a reference to base data. Its column holds the referred id; its complex
 * type is the referred base data's type as a reference sees it, looked up when first asked for.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefEntityType;

public class BasedataProp extends DynamicComplexProperty {
    private String baseEntityId;
    private String displayProp;
    private String flexPropertyKey;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public String getFlexPropertyKey() {
        return flexPropertyKey;
    }

    public void setFlexPropertyKey(String flexPropertyKey) {
        this.flexPropertyKey = flexPropertyKey;
    }

    @Override
    public IDataEntityType getComplexType() {
        if (super.getComplexType() == null && baseEntityId != null) {
            setComplexType(refType(baseEntityId));
        }
        return super.getComplexType();
    }

    static IDataEntityType refType(String entityId) {
        MainEntityType t = EntityMetadataCache.getDataEntityType(entityId);
        return t instanceof BasedataEntityType ? new RefEntityType((BasedataEntityType) t) : t;
    }
}
