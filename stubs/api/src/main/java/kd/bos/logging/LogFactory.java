/* Stand-in (host platform): hands out loggers that write through SLF4J. */
package kd.bos.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return getLog(type.getName());
    }

    public static Log getLog(String name) {
        Logger l = LoggerFactory.getLogger(name);
        return new Log() {
            public void info(String msg) { l.info(msg); }
            public void info(String format, Object... args) { l.info(format, args); }
            public void warn(String msg) { l.warn(msg); }
            public void warn(String msg, Throwable t) { l.warn(msg, t); }
            public void warn(Throwable t) { l.warn(String.valueOf(t), t); }
            public void error(String msg) { l.error(msg); }
            public void error(String msg, Throwable t) { l.error(msg, t); }
            public void error(String format, Object... args) { l.error(format, args); }
            public void error(Throwable t) { l.error(String.valueOf(t), t); }
            public void debug(String msg) { l.debug(msg); }
            public boolean isDebugEnabled() { return l.isDebugEnabled(); }
        };
    }
}
