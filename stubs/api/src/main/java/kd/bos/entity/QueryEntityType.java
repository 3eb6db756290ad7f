/* Stand-in (host platform): the runtime type of a query (a joined view of entities); it selects its fields (not the id, not entries). */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.entity.mulentities.QuerySelectField;

public class QueryEntityType extends MainEntityType {

    public List<QuerySelectField> getSelectFields() {
        List<QuerySelectField> fields = new ArrayList<>();
        for (IDataEntityProperty p : getProperties()) {
            if (p != getPrimaryKey() && !(p instanceof ICollectionProperty)) {
                fields.add(new QuerySelectField(p.getName(), p.getDisplayName() == null ? p.getName() : p.getDisplayName().getLocaleValue()));
            }
        }
        return fields;
    }
}
