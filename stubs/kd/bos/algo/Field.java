/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.algo;

import kd.bos.algo.datatype.DateType;

/** One column of a RowMeta. */
public class Field {

    private final String name;
    private final DateType dataType;
    private final boolean nullable;

    public Field(String name, DateType type, boolean nullable) {
        this.name = name;
        this.dataType = type;
        this.nullable = nullable;
    }

    public Field(String name, DateType type) {
        this(name, type, true);
    }

    public String getName() {
        return name;
    }

    public DateType getDataType() {
        return dataType;
    }

    @Override
    public String toString() {
        return name + " " + dataType + (nullable ? "" : " not null");
    }
}
