/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

/** The outcome of one operation: success, the pks that went through, a message and the errors. */
public class OperationResult {

    private boolean success = true;
    private String message;
    private boolean showMessage;
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<OperateErrorInfo> allErrorInfo = new ArrayList<>();

    public OperationResult() {
    }

    public OperationResult(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return allErrorInfo;
    }

    public List<OperateErrorInfo> getAllErrorOrValidateInfo() {
        return new ArrayList<>(allErrorInfo);
    }
}
