/* Stand-in (host platform): an entry of an entity: rows of its item type, kept in the entry's own table. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;

public class EntryProp extends DynamicCollectionProperty {
}
