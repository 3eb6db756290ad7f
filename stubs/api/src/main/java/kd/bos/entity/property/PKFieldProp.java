/* Stand-in (host platform): the primary key field (refId: the "_id" field of a reference). */
package kd.bos.entity.property;

public class PKFieldProp extends FieldProp {
    public boolean isRefId() {
        return false;
    }
}
