/* Stand-in (host platform): an administrative division field of an entity's design metadata. */
package kd.bos.metadata.entity.commonfield;

import kd.bos.entity.property.AdminDivisionProp;

public class AdminDivisionField extends Field<AdminDivisionProp> {
}
