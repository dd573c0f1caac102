/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.dataentity;

import java.util.LinkedHashMap;
import java.util.Map;

/** The variables an operation runs with. */
public class OperateOption {

    private final Map<String, String> variables = new LinkedHashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public Map<String, String> getVariables() {
        return variables;
    }

    public boolean containsVariable(String name) {
        return variables.containsKey(name);
    }

    public String getVariableValue(String name) {
        return variables.get(name);
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }
}
