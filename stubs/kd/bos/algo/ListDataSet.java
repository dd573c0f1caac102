/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kd.bos.algo.datatype.DateType;

/**
 * A DataSet over a list of rows (Object[] laid out by the RowMeta).
 * The list is never changed, so copies may share it.
 * where/union/orderBy/copy work on all the rows, from the start.
 */
class ListDataSet implements DataSet {

    private final RowMeta rowMeta;
    private final List<Object[]> rows;
    private int position;
    private boolean closed;

    ListDataSet(RowMeta rowMeta, List<Object[]> rows) {
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("DataSet is closed");
        }
    }

    @Override
    public boolean hasNext() {
        checkOpen();
        return position < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return new ArrayRow(rowMeta, rows.get(position++));
    }

    @Override
    public Iterator<Row> iterator() {
        checkOpen();
        return new Iterator<Row>() {
            @Override
            public boolean hasNext() {
                return ListDataSet.this.hasNext();
            }

            @Override
            public Row next() {
                return ListDataSet.this.next();
            }
        };
    }

    @Override
    public RowMeta getRowMeta() {
        checkOpen();
        return rowMeta;
    }

    @Override
    public DataSet copy() {
        checkOpen();
        return new ListDataSet(rowMeta, rows);
    }

    @Override
    public DataSet where(String expr) {
        checkOpen();
        WhereFilter filter = new WhereFilter(expr, rowMeta);
        List<Object[]> kept = new ArrayList<>();
        for (Object[] row : rows) {
            if (filter.matches(row)) {
                kept.add(row);
            }
        }
        return new ListDataSet(rowMeta, kept);
    }

    @Override
    public DataSet union(DataSet... others) {
        checkOpen();
        List<Object[]> all = new ArrayList<>(rows);
        for (DataSet other : others) {
            RowMeta otherMeta = other.getRowMeta();
            int[] sourceIndex = new int[rowMeta.getFieldCount()];
            for (int i = 0; i < sourceIndex.length; i++) {
                sourceIndex[i] = otherMeta.getFieldIndex(rowMeta.getField(i).getName(), false);
            }
            for (Object[] otherRow : rowsOf(other)) {
                Object[] row = new Object[sourceIndex.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = sourceIndex[i] < 0 ? null : otherRow[sourceIndex[i]];
                }
                all.add(row);
            }
        }
        return new ListDataSet(rowMeta, all);
    }

    /** All rows of another data set: from the start for a ListDataSet, else the remaining ones. */
    private static List<Object[]> rowsOf(DataSet other) {
        if (other instanceof ListDataSet) {
            return ((ListDataSet) other).rows;
        }
        int count = other.getRowMeta().getFieldCount();
        List<Object[]> result = new ArrayList<>();
        while (other.hasNext()) {
            Row row = other.next();
            Object[] values = new Object[count];
            for (int i = 0; i < count; i++) {
                values[i] = row.get(i);
            }
            result.add(values);
        }
        return result;
    }

    @Override
    public DataSet orderBy(String[] fields) {
        checkOpen();
        Comparator<Object[]> order = (a, b) -> 0;
        for (String entry : fields) {
            String[] parts = entry.trim().split("\\s+");
            boolean descending = false;
            if (parts.length == 2 && parts[1].equalsIgnoreCase("desc")) {
                descending = true;
            } else if (parts.length > 2 || (parts.length == 2 && !parts[1].equalsIgnoreCase("asc"))) {
                throw new IllegalArgumentException("Bad order entry: " + entry);
            }
            int index = rowMeta.getFieldIndex(parts[0]);
            Comparator<Object[]> byField = (a, b) -> compareValues(a[index], b[index]);
            order = order.thenComparing(descending ? byField.reversed() : byField);
        }
        List<Object[]> sorted = new ArrayList<>(rows);
        sorted.sort(order);
        return new ListDataSet(rowMeta, sorted);
    }

    /** Nulls first; Comparable values by compareTo; otherwise by their text. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Comparable && b instanceof Comparable) {
            try {
                return ((Comparable) a).compareTo(b);
            } catch (ClassCastException e) {
                // different kinds of value: fall back to their text
            }
        }
        String textA = (String) DateType.StringType.convert(a);
        String textB = (String) DateType.StringType.convert(b);
        return textA.compareTo(textB);
    }

    @Override
    public void close() {
        closed = true;
    }
}
