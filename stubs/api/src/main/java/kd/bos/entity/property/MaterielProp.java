/* Stand-in (host platform): a materiel field. */
package kd.bos.entity.property;

public class MaterielProp extends BasedataProp {
}
