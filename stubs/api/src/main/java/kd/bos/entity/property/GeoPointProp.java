/* Stand-in (host platform): a geographic point field. */
package kd.bos.entity.property;

public class GeoPointProp extends FieldProp {
}
