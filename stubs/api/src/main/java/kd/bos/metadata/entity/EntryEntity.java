/* Stand-in (host platform): an entry of an entity's design metadata; its rows are ordered by the sequence column. */
package kd.bos.metadata.entity;

import kd.bos.entity.EntryType;
import kd.bos.entity.property.EntryProp;

public class EntryEntity extends Entity<EntryType, EntryProp> {
    private String seqFieldName;

    /** The column of the row number ("fseq"). */
    public String getSeqFieldName() {
        return seqFieldName;
    }

    public void setSeqFieldName(String seqFieldName) {
        this.seqFieldName = seqFieldName;
    }
}
