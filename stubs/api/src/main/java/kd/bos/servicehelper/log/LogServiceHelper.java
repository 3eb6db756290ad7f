/* Stand-in (host platform): writes the operation log into t_log_operation (the runner reads it with `sql`). */
package kd.bos.servicehelper.log;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.log.api.AppLogInfo;

public class LogServiceHelper {
    public static void addLog(AppLogInfo info) {
        DB.execute(DBRoute.log, "insert into t_log_operation (fid, fbizappid, fbizobjid, fclienttype, fopname, fopdescription,"
                + " fuserid, forgid, fopdate) values (?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{DB.genLongId("t_log_operation"),
                info.getBizAppID(), info.getBizObjID(), info.getClientType(), info.getOpName(), info.getOpDescription(),
                RequestContext.get().getCurrUserId(), RequestContext.get().getOrgId(), new Date()});
    }
}
