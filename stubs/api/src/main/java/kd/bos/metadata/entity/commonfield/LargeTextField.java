/* Stand-in (host platform): a large text field of an entity's design metadata (title and content). */
package kd.bos.metadata.entity.commonfield;

import kd.bos.entity.property.LargeTextProp;

public class LargeTextField extends Field<LargeTextProp> {
}
