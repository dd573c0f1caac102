/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.entity.report;

/** One filter item: a field, its value and how they compare. */
public class FilterItemInfo {

    private final String propName;
    private Object value;
    private final String compareType;

    public FilterItemInfo(String propName, Object value, String compareType) {
        this.propName = propName;
        this.value = value;
        this.compareType = compareType;
    }

    public String getPropName() {
        return propName;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getCompareType() {
        return compareType;
    }

    @Override
    public String toString() {
        return propName + " " + compareType + " " + value;
    }
}
