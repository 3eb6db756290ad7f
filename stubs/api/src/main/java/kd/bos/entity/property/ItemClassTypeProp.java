/* Stand-in (host platform): the type field of an item class field. */
package kd.bos.entity.property;

public class ItemClassTypeProp extends ComboProp {
}
