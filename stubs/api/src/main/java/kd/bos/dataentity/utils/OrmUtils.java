/* Stand-in (host platform): ORM helpers: the ORM type of a mapped bean class. */
package kd.bos.dataentity.utils;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.host.orm.BeanType;

public class OrmUtils {
    public static IDataEntityType getDataEntityType(Class<?> beanClass) {
        return BeanType.of(beanClass);
    }
}
