/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.entity.datamodel;

/** One row selected in a list. */
public class ListSelectedRow {

    private final Object primaryKeyValue;

    public ListSelectedRow(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }
}
