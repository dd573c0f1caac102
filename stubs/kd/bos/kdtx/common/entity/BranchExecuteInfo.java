/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.kdtx.common.entity;

/** How one branch of a global transaction stands. */
public class BranchExecuteInfo {

    private final String xid;
    private final int branchIndex;
    private final String cloudId;
    private final String appId;
    private final String serviceName;
    private final String status;

    public BranchExecuteInfo(String xid, int branchIndex, String cloudId, String appId, String serviceName,
            String status) {
        this.xid = xid;
        this.branchIndex = branchIndex;
        this.cloudId = cloudId;
        this.appId = appId;
        this.serviceName = serviceName;
        this.status = status;
    }

    public String getXid() {
        return xid;
    }

    public int getBranchIndex() {
        return branchIndex;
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

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "BranchExecuteInfo{xid=" + xid + ", branch=" + branchIndex + ", service=" + cloudId + "/" + appId
                + "/" + serviceName + ", status=" + status + "}";
    }
}
