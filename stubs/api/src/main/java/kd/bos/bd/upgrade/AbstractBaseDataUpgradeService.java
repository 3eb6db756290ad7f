/*
 * Stand-in (host platform): the upgrade step of a base data entity after its SQL has run: it checks
 * that the entity's table holds the entity's rows and records the organisations that preset rows are
 * to be used by (getPresetOrgUseRangData: data id -> org id). It reports the count of rows and presets.
 */
package kd.bos.bd.upgrade;

import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.host.orm.Definitions;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

public abstract class AbstractBaseDataUpgradeService implements IUpgradeService {

    public abstract String getEntityName(String dbKey, String ver, String iteration, String sqlFileName);

    public abstract String getBaseDataTableName(String dbKey, String ver, String iteration, String sqlFileName);

    public abstract Map<Long, Long> getPresetOrgUseRangData();

    public abstract boolean isTreeType();

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        String entity = getEntityName(dbKey, ver, iteration, sqlFileName);
        String table = getBaseDataTableName(dbKey, ver, iteration, sqlFileName);
        try {
            String alias = Definitions.type(entity).getAlias();
            if (alias != null && !alias.equalsIgnoreCase(table)) {
                throw new IllegalStateException("entity " + entity + " is stored in " + alias + ", not in " + table);
            }
            long rows = DB.query(DBRoute.basedata, "select count(1) from " + table, rs -> rs.next() ? rs.getLong(1) : 0L);
            Map<Long, Long> presets = getPresetOrgUseRangData();
            result.setLog(String.format("%s (%s, %s): %d rows, %d preset use ranges", entity, table,
                    isTreeType() ? "tree" : "list", rows, presets == null ? 0 : presets.size()));
        } catch (RuntimeException e) {
            result.setSuccess(false);
            result.setErrorInfo(e.getMessage());
        }
        return result;
    }
}
