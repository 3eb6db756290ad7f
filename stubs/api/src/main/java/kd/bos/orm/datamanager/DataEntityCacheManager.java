/* Stand-in (host platform): the ORM's entity cache of a table; the stand-in reads the database each time, so there is nothing to drop. */
package kd.bos.orm.datamanager;

public class DataEntityCacheManager {
    public DataEntityCacheManager(String tableOrEntity) {
    }

    public void removeByPrimaryKey(Object[] pks) {
    }

    public void removeByDt() {
    }
}
