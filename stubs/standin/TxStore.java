/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.db.DBRoute;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.sdk.constant.GlobalSessionType;

/** The EC global sessions recorded so far. */
public final class TxStore {

    public static final String COMPLETED = "completed";
    public static final String UNCOMPLETED = "uncompleted";

    private static final List<Session> SESSIONS = new CopyOnWriteArrayList<>();
    private static final AtomicLong COUNTER = new AtomicLong();

    private TxStore() {
    }

    public static void add(Session session) {
        SESSIONS.add(session);
    }

    public static List<Session> getSessions() {
        return Collections.unmodifiableList(SESSIONS);
    }

    public static void clear() {
        SESSIONS.clear();
    }

    /** One global session. */
    public static final class Session {

        private final String xid = "xid-" + COUNTER.incrementAndGet();
        private final String sceneId;
        private final DBRoute route;
        private final GlobalSessionType type;
        private final Date startTime = new Date();
        private final List<Branch> branches = new ArrayList<>();
        private String businessType;
        private List<String> businessInfos = new ArrayList<>();
        private boolean async;

        public Session(String sceneId, DBRoute route, GlobalSessionType type) {
            this.sceneId = sceneId;
            this.route = route;
            this.type = type;
        }

        public String getXid() {
            return xid;
        }

        public String getSceneId() {
            return sceneId;
        }

        public DBRoute getRoute() {
            return route;
        }

        public GlobalSessionType getType() {
            return type;
        }

        public Date getStartTime() {
            return startTime;
        }

        public List<Branch> getBranches() {
            return branches;
        }

        public String getBusinessType() {
            return businessType;
        }

        public void setBusinessType(String businessType) {
            this.businessType = businessType;
        }

        public List<String> getBusinessInfos() {
            return businessInfos;
        }

        public void setBusinessInfos(List<String> businessInfos) {
            this.businessInfos = businessInfos;
        }

        public boolean isAsync() {
            return async;
        }

        public void setAsync(boolean async) {
            this.async = async;
        }

        /** Async branches run later, so an async session stays uncompleted here. */
        public String getStatus() {
            return async ? UNCOMPLETED : COMPLETED;
        }

        @Override
        public String toString() {
            return "Session{xid=" + xid + ", scene=" + sceneId + ", route=" + route + ", businessType="
                    + businessType + ", businessInfos=" + businessInfos + ", async=" + async + ", branches="
                    + branches + "}";
        }
    }

    /** One registered branch: the service it calls and its parameters. */
    public static final class Branch {

        private final String cloudId;
        private final String appId;
        private final String serviceName;
        private final CommonParam param;

        public Branch(String cloudId, String appId, String serviceName, CommonParam param) {
            this.cloudId = cloudId;
            this.appId = appId;
            this.serviceName = serviceName;
            this.param = param;
        }

        public String getCloudId() {
            return cloudId;
        }

        public String getAppId() {
            return appId;
        }

        public String getServiceName() {
            return serviceName;
        }

        public CommonParam getParam() {
            return param;
        }

        @Override
        public String toString() {
            return cloudId + "/" + appId + "/" + serviceName + " " + param;
        }
    }
}
