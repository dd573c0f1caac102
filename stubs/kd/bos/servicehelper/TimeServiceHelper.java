/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.servicehelper;

import java.util.Date;

public class TimeServiceHelper {

    public static Date now() {
        return new Date();
    }
}
