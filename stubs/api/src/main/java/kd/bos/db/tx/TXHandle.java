/* Stand-in (host platform): a transaction scope; closing the outermost one commits, or rolls back when marked. */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    final boolean outer;
    final java.sql.Savepoint savepoint;
    boolean rollback;
    private boolean closed;

    TXHandle(boolean outer, java.sql.Savepoint savepoint) {
        this.outer = outer;
        this.savepoint = savepoint;
    }

    public void markRollback() {
        rollback = true;
        TX.markRollback(this);
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            TX.end(this);
        }
    }
}
