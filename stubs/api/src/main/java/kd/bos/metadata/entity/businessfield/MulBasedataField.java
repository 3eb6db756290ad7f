/* Stand-in (host platform): a multi-select base data field of an entity's design metadata (its rows in a table of their own, no column). */
package kd.bos.metadata.entity.businessfield;

import kd.bos.entity.property.MulBasedataProp;

public class MulBasedataField extends AbstractBasedataField<MulBasedataProp> {
}
