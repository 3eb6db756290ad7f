/* Stand-in (host platform): the last modifier of an entity (a user). */
package kd.bos.entity.property;

public class ModifierProp extends BasedataProp {
}
