/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.exception;

/** A business error, shown to the user as its message. */
public class KDBizException extends KDException {

    public KDBizException(String message) {
        super(new ErrorCode("BizException", message));
    }

    public KDBizException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(cause, errorCode, args);
    }
}
