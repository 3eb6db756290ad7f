/* Stand-in (host platform): a date field of an entity's design metadata. */
package kd.bos.metadata.entity.commonfield;

import kd.bos.entity.property.DateProp;

public class DateField extends Field<DateProp> {
}
