/*
 * Configures the shared base-data upgrade for entity bos_cloudprintmanage stored in
 * t_bas_cloudprinter, as a non-tree type. It supplies no preset organization use-range data.
 */
package kd.bos.print.business.upgrade;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bd.upgrade.AbstractBaseDataUpgradeService;

public class PrinterManageUpdateService extends AbstractBaseDataUpgradeService {

    @Override
    public String getEntityName(String dbKey, String ver, String iteration, String sqlFileName) {
        return "bos_cloudprintmanage";
    }

    @Override
    public String getBaseDataTableName(String dbKey, String ver, String iteration, String sqlFileName) {
        return "t_bas_cloudprinter";
    }

    @Override
    public Map<Long, Long> getPresetOrgUseRangData() {
        // An empty map means no preset use-range entries are supplied.
        return new HashMap<>(0);
    }

    @Override
    public boolean isTreeType() {
        return false;
    }
}
