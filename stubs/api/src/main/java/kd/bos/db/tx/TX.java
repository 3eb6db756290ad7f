/*
 * Stand-in (host platform): transactions on the run's one connection. required() joins the open
 * transaction or begins one; requiresNew() opens a savepoint inside it, so that its rollback stays
 * its own. A rollback marked on a joined scope rolls back the whole transaction at its end.
 */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.host.db.Store;

public class TX {

    private static int depth;
    private static boolean rollbackAll;

    public static synchronized TXHandle required() {
        return begin(false);
    }

    public static synchronized TXHandle requiresNew() {
        return begin(true);
    }

    public static TXHandle requiresNew(String name) {
        return requiresNew();
    }

    private static TXHandle begin(boolean own) {
        Connection c = Store.connection();
        try {
            if (depth == 0) {
                c.setAutoCommit(false);
                rollbackAll = false;
                depth++;
                return new TXHandle(true, null);
            }
            depth++;
            return new TXHandle(false, own ? c.setSavepoint() : null);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized void markRollback(TXHandle h) {
        if (h.savepoint == null) {
            rollbackAll = true;
        }
    }

    static synchronized void end(TXHandle h) {
        Connection c = Store.connection();
        try {
            depth--;
            if (h.outer) {
                if (rollbackAll || h.rollback) {
                    c.rollback();
                } else {
                    c.commit();
                }
                c.setAutoCommit(true);
            } else if (h.savepoint != null) {
                if (h.rollback) {
                    c.rollback(h.savepoint);
                } else {
                    c.releaseSavepoint(h.savepoint);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
