/* Stand-in (host platform): the creator field of an entity's design metadata. */
package kd.bos.metadata.entity.businessfield;

public class CreaterField extends UserField {
}
