/* Stand-in (host platform): a picture field (the picture's URL). */
package kd.bos.entity.property;

public class PictureProp extends FieldProp {
}
