/*
 * Stand-in (host platform): a step of a data upgrade, run before and after the upgrade's SQL file of
 * a version (the runner's `call` runs one). A step that has nothing to do reports success.
 */
package kd.bos.service.upgrade;

public interface IUpgradeService {

    default UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        return new UpgradeResult();
    }

    default UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        return new UpgradeResult();
    }
}
