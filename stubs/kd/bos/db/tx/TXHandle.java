/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.db.tx;

/** A transaction scope; the stand-in's store has no transactions, so it only keeps the rollback mark. */
public class TXHandle implements AutoCloseable {

    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    @Override
    public void close() {
    }
}
