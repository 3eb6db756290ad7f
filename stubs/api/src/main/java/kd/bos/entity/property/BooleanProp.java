/* Stand-in (host platform): a check box field. */
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {
}
