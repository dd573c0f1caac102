/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.kdtx.common.entity;

import java.util.Date;

/** One log line of a global transaction. */
public class TxLogInfo {

    private final String xid;
    private final String sceneId;
    private final String businessType;
    private final String businessInfo;
    private final String status;
    private final Date startTime;

    public TxLogInfo(String xid, String sceneId, String businessType, String businessInfo, String status,
            Date startTime) {
        this.xid = xid;
        this.sceneId = sceneId;
        this.businessType = businessType;
        this.businessInfo = businessInfo;
        this.status = status;
        this.startTime = startTime;
    }

    public String getXid() {
        return xid;
    }

    public String getSceneId() {
        return sceneId;
    }

    public String getBusinessType() {
        return businessType;
    }

    public String getBusinessInfo() {
        return businessInfo;
    }

    public String getStatus() {
        return status;
    }

    public Date getStartTime() {
        return startTime;
    }

    @Override
    public String toString() {
        return "TxLogInfo{xid=" + xid + ", scene=" + sceneId + ", businessType=" + businessType
                + ", businessInfo=" + businessInfo + ", status=" + status + "}";
    }
}
