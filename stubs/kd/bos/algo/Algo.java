/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.algo;

/** Entry point for building in-memory data sets. */
public class Algo {

    private final String algoKey;

    private Algo(String algoKey) {
        this.algoKey = algoKey;
    }

    public static Algo create(String algoKey) {
        return new Algo(algoKey);
    }

    public static AlgoContext newContext() {
        return new AlgoContext();
    }

    public DataSetBuilder createDataSetBuilder(RowMeta rowMeta) {
        return new ListDataSetBuilder(rowMeta);
    }

    @Override
    public String toString() {
        return "Algo(" + algoKey + ")";
    }
}
