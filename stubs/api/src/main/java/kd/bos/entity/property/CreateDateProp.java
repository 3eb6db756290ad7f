/* Stand-in (host platform): the creation time of an entity. */
package kd.bos.entity.property;

public class CreateDateProp extends DateTimeProp {
}
