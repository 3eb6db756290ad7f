/*
 * Stand-in (host platform): several references to base data. Its rows (item type) are kept in a
 * relation table (alias) with the owner's id ("fid") and each referred id in the row's "fbasedataid".
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;

public class MulBasedataProp extends DynamicCollectionProperty {
    private String baseEntityId;
    private IDataEntityType complexType;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    /** The referred base data's type as a reference sees it. */
    public IDataEntityType getComplexType() {
        if (complexType == null && baseEntityId != null) {
            complexType = BasedataProp.refType(baseEntityId);
        }
        return complexType;
    }
}
