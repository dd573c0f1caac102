/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.util;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
