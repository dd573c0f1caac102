/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package standin;

import java.util.LinkedHashSet;
import java.util.Set;

/** bd/mpdm IMmcTraceTxLogService: the business-info key that the EC callers write for a bill. */
public class MmcTraceTxLogService {

    public Set<String> buildQueryKeys(Object pk, String entityId) {
        Set<String> keys = new LinkedHashSet<>();
        keys.add(entityId + "#" + pk);
        return keys;
    }
}
