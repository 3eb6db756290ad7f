/*
 * Stand-in (host platform): the sessions of the process by id. A session seen for the first time is
 * opened for the current request context, as a login does: tenantId, accountId, userId, userName, orgId.
 */
package kd.bos.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;

public class SessionDAOFactory {

    private static final Map<String, SessionDAO> SESSIONS = new ConcurrentHashMap<>();

    public static SessionDAO getSessionDAO(String sessionId) {
        return SESSIONS.computeIfAbsent(String.valueOf(sessionId), id -> {
            RequestContext ctx = RequestContext.get();
            SessionDAO s = new SessionDAO();
            s.setAttribute("tenantId", ctx.getTenantId());
            s.setAttribute("accountId", ctx.getAccountId());
            s.setAttribute("userId", ctx.getUserId());
            s.setAttribute("userName", ctx.getUserName());
            s.setAttribute("orgId", String.valueOf(ctx.getOrgId()));
            return s;
        });
    }
}
