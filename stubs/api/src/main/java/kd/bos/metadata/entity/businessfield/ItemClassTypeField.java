/* Stand-in (host platform): the field choosing the base data type of an item class field. */
package kd.bos.metadata.entity.businessfield;

import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.metadata.entity.commonfield.Field;

public class ItemClassTypeField extends Field<ItemClassTypeProp> {
}
