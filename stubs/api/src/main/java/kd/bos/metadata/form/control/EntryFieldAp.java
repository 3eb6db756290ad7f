/* Stand-in (host platform): the design of an entry field's column in an entry grid. */
package kd.bos.metadata.form.control;

public class EntryFieldAp extends FieldAp {
}
