/* Stand-in (host platform): a radio button field of an entity's design metadata (one of a radio group). */
package kd.bos.metadata.entity.commonfield;

public class RadioField extends Field<Object> {
}
