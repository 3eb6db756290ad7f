/* Stand-in (host platform): a property of a query entity that joins another entity's field (no value of its own). */
package kd.bos.entity.list;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class JoinProperty extends DynamicProperty {
}
