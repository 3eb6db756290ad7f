/* Stand-in (host platform): a field referring to base data: the design id of the referred entity and the referred fields the runtime loads. */
package kd.bos.metadata.entity.businessfield;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.entity.commonfield.Field;

public abstract class AbstractBasedataField<T> extends Field<T> {
    private String baseEntityId;
    private List<String> runtimeRefProps = new ArrayList<>();

    /** The design metadata id of the referred entity (MetadataDao.getIdByNumber of its number). */
    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    /** The referred entity's fields a reference loads besides id, number and name (none: all). */
    public List<String> getRuntimeRefProps() {
        return runtimeRefProps;
    }

    public void setRuntimeRefProps(List<String> runtimeRefProps) {
        this.runtimeRefProps = runtimeRefProps;
    }
}
