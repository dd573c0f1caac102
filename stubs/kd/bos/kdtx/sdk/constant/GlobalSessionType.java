/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.kdtx.sdk.constant;

public enum GlobalSessionType {
    COMBINATION
}
