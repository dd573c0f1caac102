/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Hands logging on to slf4j, whose {} placeholders the callers use. */
public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        Logger logger = LoggerFactory.getLogger(clazz);
        return new Log() {
            @Override
            public void info(String msg, Object... args) {
                logger.info(msg, args);
            }

            @Override
            public void warn(String msg, Object... args) {
                logger.warn(msg, args);
            }

            @Override
            public void error(String msg, Object... args) {
                logger.error(msg, args);
            }

            @Override
            public void debug(String msg, Object... args) {
                logger.debug(msg, args);
            }
        };
    }
}
