/* Stand-in (host platform): a base data field of an entity's design metadata. */
package kd.bos.metadata.entity.businessfield;

import kd.bos.entity.property.BasedataProp;

public class BasedataField extends AbstractBasedataField<BasedataProp> {
    private boolean bizBasedata;

    /** Whether the referred base data is business base data (shared through its master id). */
    public boolean isBizBasedata() {
        return bizBasedata;
    }

    public void setBizBasedata(boolean bizBasedata) {
        this.bizBasedata = bizBasedata;
    }
}
