/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
