/* Stand-in (host platform): a collector of usage data for the portal's data log: one record, or a batch of them. */
package kd.bos.portal.datalog.service;

import java.util.List;
import java.util.Map;

public interface IDataCollectService {

    Map<String, Object> collectData();

    List<Map<String, Object>> collectBatchData();
}
