/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.algo;

/**
 * A tabular data set walked once with hasNext/next (or iterator()).
 * where/union/orderBy/copy return a new DataSet and leave this one as it is.
 * Over a closed data set every call but close throws IllegalStateException.
 */
public interface DataSet extends Iterable<Row>, AutoCloseable {

    boolean hasNext();

    Row next();

    RowMeta getRowMeta();

    DataSet copy();

    DataSet where(String expr);

    DataSet union(DataSet... others);

    DataSet orderBy(String[] fields);

    @Override
    void close();
}
