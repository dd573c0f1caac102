/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

import kd.bos.algo.datatype.DateType;

/** A Row over an Object[] laid out by a RowMeta. */
class ArrayRow implements Row {

    private final RowMeta rowMeta;
    private final Object[] values;

    ArrayRow(RowMeta rowMeta, Object[] values) {
        this.rowMeta = rowMeta;
        this.values = values;
    }

    @Override
    public Object get(int index) {
        return values[index];
    }

    @Override
    public Object get(String field) {
        return values[rowMeta.getFieldIndex(field)];
    }

    @Override
    public String getString(String field) {
        return (String) DateType.StringType.convert(get(field));
    }

    @Override
    public Integer getInteger(String field) {
        return (Integer) DateType.IntegerType.convert(get(field));
    }

    @Override
    public Long getLong(String field) {
        return (Long) DateType.LongType.convert(get(field));
    }

    @Override
    public Boolean getBoolean(String field) {
        return (Boolean) DateType.BooleanType.convert(get(field));
    }

    @Override
    public BigDecimal getBigDecimal(String field) {
        return (BigDecimal) DateType.BigDecimalType.convert(get(field));
    }

    @Override
    public Date getDate(String field) {
        return (Date) DateType.TimestampType.convert(get(field));
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}
