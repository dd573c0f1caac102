/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.dataentity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Resolves class names to classes, keeping each one it has found. */
public class TypesContainer {

    private static final Map<String, Class<?>> TYPES = new ConcurrentHashMap<>();

    public static Class<?> getOrRegister(String className) {
        return TYPES.computeIfAbsent(className, name -> {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("class not found: " + name, e);
            }
        });
    }
}
