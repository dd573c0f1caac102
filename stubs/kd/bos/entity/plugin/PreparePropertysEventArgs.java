/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

/** The fields an operation loads, which plug-ins add to. */
public class PreparePropertysEventArgs {

    private final List<String> fieldKeys = new ArrayList<>();

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
