/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

/** A DataSetBuilder that gathers rows in a list. */
class ListDataSetBuilder implements DataSetBuilder {

    private final RowMeta rowMeta;
    private final List<Object[]> rows = new ArrayList<>();

    ListDataSetBuilder(RowMeta rowMeta) {
        this.rowMeta = rowMeta;
    }

    @Override
    public DataSetBuilder append(Object[] values) {
        int count = rowMeta.getFieldCount();
        if (values != null && values.length > count) {
            throw new IllegalArgumentException(
                    "Row has " + values.length + " values but there are " + count + " fields");
        }
        Object[] row = new Object[count];
        for (int i = 0; values != null && i < values.length; i++) {
            row[i] = rowMeta.getField(i).getDataType().convert(values[i]);
        }
        rows.add(row);
        return this;
    }

    @Override
    public DataSet build() {
        return new ListDataSet(rowMeta, new ArrayList<>(rows));
    }
}
