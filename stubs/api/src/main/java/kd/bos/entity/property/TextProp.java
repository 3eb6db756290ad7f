/* Stand-in (host platform): a text field. */
package kd.bos.entity.property;

public class TextProp extends FieldProp {
}
