/* Stand-in (host platform): saves business entities (insert or update) through the stand-in's ORM. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.orm.Orm;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] objs) {
        for (DynamicObject o : objs) {
            Orm.save(o.getDataEntityType(), new Object[]{o});
        }
        return objs;
    }
}
