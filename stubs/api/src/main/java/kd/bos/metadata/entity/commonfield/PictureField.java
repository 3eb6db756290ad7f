/* Stand-in (host platform): a picture field of an entity's design metadata. */
package kd.bos.metadata.entity.commonfield;

import kd.bos.entity.property.PictureProp;

public class PictureField extends Field<PictureProp> {
}
