/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.algo;

/** The columns of a DataSet, in order. */
public class RowMeta {

    private final Field[] fields;

    public RowMeta(Field[] fields) {
        this.fields = fields.clone();
    }

    public Field[] getFields() {
        return fields.clone();
    }

    public String[] getFieldNames() {
        String[] names = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            names[i] = fields[i].getName();
        }
        return names;
    }

    public int getFieldCount() {
        return fields.length;
    }

    public Field getField(int index) {
        return fields[index];
    }

    public int getFieldIndex(String name, boolean throwIfMissing) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equals(name)) {
                return i;
            }
        }
        if (throwIfMissing) {
            throw new IllegalArgumentException("No such field: " + name);
        }
        return -1;
    }

    public int getFieldIndex(String name) {
        return getFieldIndex(name, true);
    }
}
