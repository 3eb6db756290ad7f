/*
 * Builds the data source for one entry or sub-entry. init picks the Subentry or Entry type from
 * the entity type, and build adds the grid flags and the field Items. setName and setKey let a
 * caller replace the inherited name and key.
 */
package kd.bos.print.business.designer.datasource.simple;

import java.util.Map;

import kd.bos.entity.SubEntryType;
import kd.bos.print.business.designer.datasource.DsType;

/**
 * 分录数据源构造
 */
public class EntryDsBuilder extends SimpleDsBuilder{

    @Override
    public void init() {
        super.init();

        if (entityType instanceof SubEntryType) {
            dsType = DsType.Subentry;
        } else {
            dsType = DsType.Entry;
        }
    }

    @Override
    public Map<String, Object> build() {
        Map entryNode = super.build();
        // Both kinds get IsDataGridDs, and only sub-entries also get IsSubDataGridDs. build does
        // not call init itself, so dsType keeps whatever the last init call set.
        if (dsType == DsType.Entry) {
            entryNode.put("IsDataGridDs", Boolean.TRUE);
        } else {
            entryNode.put("IsDataGridDs", Boolean.TRUE);
            entryNode.put("IsSubDataGridDs", Boolean.TRUE);
        }

        entryNode.put("Items", buildItems());
        return entryNode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
