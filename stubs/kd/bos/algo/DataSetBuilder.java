/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.algo;

/** Collects rows for a DataSet; each value is converted to its column's type. */
public interface DataSetBuilder {

    DataSetBuilder append(Object[] values);

    DataSet build();
}
