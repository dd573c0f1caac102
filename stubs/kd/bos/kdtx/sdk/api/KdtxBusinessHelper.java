/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.kdtx.sdk.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.kdtx.common.entity.BranchExecuteInfo;
import kd.bos.kdtx.common.entity.TxLogInfo;
import standin.TxStore;

/** Answers from the recorded EC sessions, per business-info key. */
public class KdtxBusinessHelper {

    private KdtxBusinessHelper() {
    }

    public static Map<String, List<TxLogInfo>> queryTxLogInfo(String businessInfoKey) {
        Map<String, List<TxLogInfo>> result = new LinkedHashMap<>();
        for (TxStore.Session s : TxStore.getSessions()) {
            if (s.getBusinessInfos().contains(businessInfoKey)) {
                result.computeIfAbsent(s.getXid(), k -> new ArrayList<>()).add(new TxLogInfo(s.getXid(),
                        s.getSceneId(), s.getBusinessType(), businessInfoKey, s.getStatus(), s.getStartTime()));
            }
        }
        return result;
    }

    public static Map<String, List<BranchExecuteInfo>> queryUncompletedRelativeTxBranchExecuteInfos(
            String businessInfoKey) {
        Map<String, List<BranchExecuteInfo>> result = new LinkedHashMap<>();
        for (TxStore.Session s : TxStore.getSessions()) {
            // Only async sessions leave their branches uncompleted.
            if (!s.isAsync() || !s.getBusinessInfos().contains(businessInfoKey) || s.getBranches().isEmpty()) {
                continue;
            }
            List<BranchExecuteInfo> infos = new ArrayList<>();
            for (int i = 0; i < s.getBranches().size(); i++) {
                TxStore.Branch b = s.getBranches().get(i);
                infos.add(new BranchExecuteInfo(s.getXid(), i, b.getCloudId(), b.getAppId(), b.getServiceName(),
                        TxStore.UNCOMPLETED));
            }
            result.put(s.getXid(), infos);
        }
        return result;
    }
}
