/*
 * Stand-in (print engine): the context of the print execution on the current thread - print language,
 * whether it is a preview, where result files go, and the host services. A thread that has set none
 * gets a default one: the language from the setting "lang" (zh_CN), no preview, temporary files, and
 * no services registered. The engine (or a test) installs its own with set() and drops it with remove().
 */
package kd.bos.print.core;

import kd.bos.host.Settings;
import kd.bos.print.core.execute.PFileStorageType;
import kd.bos.print.core.service.ServiceProxy;

public class ExecuteContext {

    private static final ThreadLocal<ExecuteContext> CURRENT = ThreadLocal.withInitial(ExecuteContext::new);

    private String lang = Settings.get("lang", "zh_CN");
    private boolean preview;
    private PFileStorageType pFileStorageType = PFileStorageType.TEMP_FILE;
    private ServiceProxy serviceProxy = new ServiceProxy();

    public static ExecuteContext get() {
        return CURRENT.get();
    }

    public static void set(ExecuteContext context) {
        CURRENT.set(context);
    }

    public static void remove() {
        CURRENT.remove();
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public PFileStorageType getpFileStorageType() {
        return pFileStorageType;
    }

    public void setpFileStorageType(PFileStorageType pFileStorageType) {
        this.pFileStorageType = pFileStorageType;
    }

    public ServiceProxy getServiceProxy() {
        return serviceProxy;
    }

    public void setServiceProxy(ServiceProxy serviceProxy) {
        this.serviceProxy = serviceProxy;
    }
}
