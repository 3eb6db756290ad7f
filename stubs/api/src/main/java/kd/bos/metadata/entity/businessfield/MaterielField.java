/* Stand-in (host platform): a materiel field of an entity's design metadata. */
package kd.bos.metadata.entity.businessfield;

public class MaterielField extends BasedataField {
}
