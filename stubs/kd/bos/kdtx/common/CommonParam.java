/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.kdtx.common;

import java.util.HashMap;

/** The parameters a branch of a distributed transaction is registered with. */
public class CommonParam extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;
}
