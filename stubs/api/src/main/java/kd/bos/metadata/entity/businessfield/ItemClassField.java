/* Stand-in (host platform): an item class field of an entity's design metadata (base data of a type chosen by another field). */
package kd.bos.metadata.entity.businessfield;

public class ItemClassField extends BasedataField {
}
