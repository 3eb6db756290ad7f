/* Stand-in (host platform): a decimal field of an entity's design metadata. */
package kd.bos.metadata.entity.commonfield;

import kd.bos.entity.property.DecimalProp;

public class DecimalField extends Field<DecimalProp> {
}
