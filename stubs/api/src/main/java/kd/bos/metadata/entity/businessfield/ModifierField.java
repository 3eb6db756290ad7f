/* Stand-in (host platform): the modifier field of an entity's design metadata. */
package kd.bos.metadata.entity.businessfield;

public class ModifierField extends UserField {
}
