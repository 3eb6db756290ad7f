/* Stand-in (host platform): a named, typed SQL parameter; the value is bound by its position. */
package kd.bos.db;

public class SqlParameter extends kd.bos.dataentity.SqlParameter {
    public SqlParameter(String name, int dbType, Object value) {
        super(name, dbType, value);
    }
}
