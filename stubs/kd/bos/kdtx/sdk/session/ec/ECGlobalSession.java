/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.kdtx.sdk.session.ec;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DBRoute;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.sdk.constant.GlobalSessionType;
import standin.TxStore;

/** An eventual-consistency global session: begun, then written into, on the current thread. */
public class ECGlobalSession {

    private static final ThreadLocal<TxStore.Session> CURRENT = new ThreadLocal<>();

    private ECGlobalSession() {
    }

    public static void begin(String sceneId, DBRoute route, GlobalSessionType type) {
        TxStore.Session session = new TxStore.Session(sceneId, route, type);
        TxStore.add(session);
        CURRENT.set(session);
    }

    public static void register(String cloudId, String appId, String serviceName, CommonParam param) {
        current().getBranches().add(new TxStore.Branch(cloudId, appId, serviceName, param));
    }

    public static void setBusinessType(String businessType) {
        current().setBusinessType(businessType);
    }

    public static void setBusinessInfo(List<String> businessInfos) {
        current().setBusinessInfos(businessInfos == null ? new ArrayList<>() : new ArrayList<>(businessInfos));
    }

    public static void setAsync(boolean async) {
        current().setAsync(async);
    }

    private static TxStore.Session current() {
        TxStore.Session session = CURRENT.get();
        if (session == null) {
            throw new IllegalStateException("no EC global session begun on this thread");
        }
        return session;
    }
}
