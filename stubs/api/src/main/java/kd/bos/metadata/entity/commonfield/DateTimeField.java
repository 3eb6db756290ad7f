/* Stand-in (host platform): a date-and-time field of an entity's design metadata. */
package kd.bos.metadata.entity.commonfield;

import kd.bos.entity.property.DateTimeProp;

public class DateTimeField extends Field<DateTimeProp> {
}
