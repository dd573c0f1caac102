/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidateResult {

    private final List<OperateErrorInfo> allErrorInfo = new ArrayList<>();

    public void addErrorInfo(OperateErrorInfo errorInfo) {
        allErrorInfo.add(errorInfo);
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return allErrorInfo;
    }
}
