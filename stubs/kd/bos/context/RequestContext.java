/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.context;

/** The org and user of the current request. */
public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    private long orgId;
    private long currUserId;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }
}
