/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.algo;

/** A scope for data set work; closing it does nothing here. */
public class AlgoContext implements AutoCloseable {

    AlgoContext() {
    }

    @Override
    public void close() {
    }
}
