/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

/** One row of a DataSet. The typed getters convert loosely; null stays null. */
public interface Row {

    Object get(int index);

    Object get(String field);

    String getString(String field);

    Integer getInteger(String field);

    Long getLong(String field);

    Boolean getBoolean(String field);

    BigDecimal getBigDecimal(String field);

    Date getDate(String field);
}
