/* Stand-in (host platform): an administrative division field (the division's id). */
package kd.bos.entity.property;

public class AdminDivisionProp extends FieldProp {
}
