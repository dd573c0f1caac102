/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.dataentity.resource;

/** Gives back the given text: the stand-in has one language. */
public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
