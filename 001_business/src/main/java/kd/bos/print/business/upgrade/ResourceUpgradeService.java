/*
 * Upgrade hook that runs before an SQL file executes; it performs no migration and only logs a
 * message.
 */
package kd.bos.print.business.upgrade;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

public class ResourceUpgradeService implements IUpgradeService {

	private static Log logger = LogFactory.getLog(ResourceUpgradeService.class);
	
	@Override
	public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
		// The result is returned with level "warning" and is otherwise left as constructed.
		UpgradeResult result = new UpgradeResult();
		result.setEl("warning");
		logger.info("执行资源文件迁移服务： do nothing。");
		return result;
	}

}
