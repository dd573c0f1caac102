/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Other apps' services as the stand-in has them, and the record of every call and event. */
public final class Services {

    /** Each call: "cloud/app/service.method" (or "class.method") and its args. */
    public static final List<Object[]> CALLS = new ArrayList<>();
    /** Each event published: its number, a space, its param. */
    public static final List<String> EVENTS = new ArrayList<>();

    private static final Map<String, Object> SERVICES = new LinkedHashMap<>();

    static {
        SERVICES.put("mmc/mrp/INetChangeOpService", new NetChangeOpService());
        SERVICES.put("bd/sbd/TrackNumberService", new TrackNumberService());
        SERVICES.put("bd/mpdm/IMmcTraceTxLogService", new MmcTraceTxLogService());
    }

    private Services() {
    }

    public static Object find(String cloudId, String appId, String serviceName) {
        return SERVICES.get(cloudId + "/" + appId + "/" + serviceName);
    }

    public static void record(String service, Object[] args) {
        CALLS.add(new Object[]{service, Arrays.asList(args)});
    }

    public static void clear() {
        CALLS.clear();
        EVENTS.clear();
    }
}
