/* Stand-in (host platform): the creator of an entity (a user). */
package kd.bos.entity.property;

public class CreaterProp extends BasedataProp {
}
