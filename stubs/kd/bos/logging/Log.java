/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.logging;

public interface Log {

    void info(String msg, Object... args);

    void warn(String msg, Object... args);

    void error(String msg, Object... args);

    void debug(String msg, Object... args);
}
