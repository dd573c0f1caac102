/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public class OperateErrorInfo {

    private ErrorLevel level = ErrorLevel.Error;
    private String message;
    private Object pkValue;

    public OperateErrorInfo() {
    }

    public OperateErrorInfo(ErrorLevel level, String message, Object pkValue) {
        this.level = level;
        this.message = message;
        this.pkValue = pkValue;
    }

    public ErrorLevel getLevel() {
        return level;
    }

    public void setLevel(ErrorLevel level) {
        this.level = level;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getPkValue() {
        return pkValue;
    }

    @Override
    public String toString() {
        return level + (pkValue == null ? "" : " [" + pkValue + "]") + ": " + message;
    }
}
