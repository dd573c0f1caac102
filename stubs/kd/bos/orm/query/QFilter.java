/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A condition on a property path: "=", "in", "like" (with %) or "is not null". Values compare
 * loosely, as text: booleans as 1/0, a basedata value by its pk. A path through an entry or a
 * multi-basedata collection matches when any row does.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();
    private final List<QFilter> ors = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        ors.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    /** Whether the record meets this filter, the ones joined by and, or one joined by or. */
    public boolean matches(DynamicObject record) {
        return matches(path -> values(record, path));
    }

    /** The same, with the values of a path given by the caller (the host's row-wise queries). */
    public boolean matches(Function<String, List<Object>> valuesOf) {
        boolean met = test(valuesOf.apply(property)) && ands.stream().allMatch(f -> f.matches(valuesOf));
        return met || ors.stream().anyMatch(f -> f.matches(valuesOf));
    }

    private boolean test(List<Object> found) {
        switch (cp) {
            case "=":
                return found.stream().anyMatch(v -> text(v).equals(text(value)));
            case "in":
                return found.stream().anyMatch(v -> expected().stream().anyMatch(e -> text(v).equals(text(e))));
            case "like":
                Pattern pattern = Pattern.compile(("\\Q" + text(value) + "\\E").replace("%", "\\E.*\\Q"));
                return found.stream().anyMatch(v -> pattern.matcher(text(v)).matches());
            case "is not null":
                return found.stream().anyMatch(v -> !text(v).isEmpty());
            default:
                throw new IllegalArgumentException("compare type not supported: " + cp);
        }
    }

    private Collection<?> expected() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return Collections.singletonList(value);
    }

    /** The values a path reaches from an object, one for each row of a collection on the way. */
    public static List<Object> values(Object from, String path) {
        List<Object> found = new ArrayList<>();
        collect(from, path.split("\\."), 0, found);
        return found;
    }

    private static void collect(Object from, String[] segments, int index, List<Object> found) {
        if (from instanceof Collection) {
            for (Object row : (Collection<?>) from) {
                collect(row, segments, index, found);
            }
        } else if (index == segments.length) {
            found.add(from instanceof DynamicObject ? ((DynamicObject) from).getPkValue() : from);
        } else if (from instanceof DynamicObject) {
            collect(((DynamicObject) from).get(segments[index]), segments, index + 1, found);
        } else {
            found.add(null);
        }
    }

    /** The text a value compares by. */
    public static String text(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof DynamicObject) {
            return text(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        return value.toString();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + (value == null ? "" : " '" + value + "'"));
        ands.forEach(f -> text.append(" AND (").append(f).append(')'));
        ors.forEach(f -> text.append(" OR (").append(f).append(')'));
        return text.toString();
    }
}
