/* Stand-in (host platform): the modification time of an entity. */
package kd.bos.entity.property;

public class ModifyDateProp extends DateTimeProp {
}
