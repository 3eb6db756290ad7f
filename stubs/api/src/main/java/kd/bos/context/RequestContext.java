/*
 * Stand-in (host platform): who the current request runs for. Tenant, account, user, organisation and
 * language come from the settings ("tenant", "account", "user.id", "user.name", "org.id", "lang");
 * a thread may switch the language (the runner does for the designer's language).
 */
package kd.bos.context;

import kd.bos.host.Settings;
import kd.bos.lang.Lang;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    private Lang lang;

    public static RequestContext get() {
        return CURRENT.get();
    }

    /** Starts a fresh context on this thread, read again from the settings. */
    public static void reset() {
        CURRENT.remove();
    }

    public String getTenantId() {
        return Settings.get("tenant", "tenant_demo");
    }

    public String getTenantCode() {
        return getTenantId();
    }

    public String getAccountId() {
        return Settings.get("account", "100001");
    }

    public String getUserId() {
        return Settings.get("user.id", "1001");
    }

    public long getCurrUserId() {
        return Long.parseLong(getUserId());
    }

    public String getUserName() {
        return Settings.get("user.name", "demo");
    }

    public String getUserOpenId() {
        return getUserId();
    }

    public long getOrgId() {
        return Settings.getLong("org.id", 100000L);
    }

    public String getGlobalSessionId() {
        return "session-" + getUserId();
    }

    public Lang getLang() {
        if (lang == null) {
            Lang l = Lang.from(Settings.get("lang", "zh_CN"));
            return l == null ? Lang.zh_CN : l;
        }
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }
}
