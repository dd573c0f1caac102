/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.algo.datatype;

import java.math.BigDecimal;
import java.util.Date;

/** A column type; convert(value) turns a value into this type (null stays null). */
public class DateType {

    public static final DateType IntegerType = new DateType("Integer");
    public static final DateType LongType = new DateType("Long");
    public static final DateType StringType = new DateType("String");
    public static final DateType BooleanType = new DateType("Boolean");
    public static final DateType BigDecimalType = new DateType("BigDecimal");
    public static final DateType TimestampType = new DateType("Timestamp");
    public static final DateType AnyType = new DateType("Any");

    private final String name;

    private DateType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Object convert(Object value) {
        if (value == null) {
            return null;
        }
        switch (name) {
            case "Integer":
                return toInteger(value);
            case "Long":
                return toLong(value);
            case "String":
                return toText(value);
            case "Boolean":
                return toBoolean(value);
            case "BigDecimal":
                return toBigDecimal(value);
            case "Timestamp":
                return toDate(value);
            default:
                return value;
        }
    }

    @Override
    public String toString() {
        return name;
    }

    private static Integer toInteger(Object value) {
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : Integer.valueOf(text);
    }

    private static Long toLong(Object value) {
        if (value instanceof Long) {
            return (Long) value;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : Long.valueOf(text);
    }

    private static String toText(Object value) {
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        return value.toString();
    }

    private static Boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).signum() != 0;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        String text = value.toString().trim();
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    private static BigDecimal toBigDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Integer || value instanceof Long
                || value instanceof Short || value instanceof Byte) {
            return BigDecimal.valueOf(((Number) value).longValue());
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : new BigDecimal(text);
    }

    private static Date toDate(Object value) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        throw new IllegalArgumentException("Cannot convert to a date: " + value);
    }
}
