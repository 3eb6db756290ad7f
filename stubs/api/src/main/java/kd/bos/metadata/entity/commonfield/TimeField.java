/* Stand-in (host platform): a time field of an entity's design metadata. */
package kd.bos.metadata.entity.commonfield;

import kd.bos.entity.property.TimeProp;

public class TimeField extends Field<TimeProp> {
}
