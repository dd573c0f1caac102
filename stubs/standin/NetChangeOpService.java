/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package standin;

import java.util.Set;
import java.util.TreeSet;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;

/** mmc/mrp INetChangeOpService: answers one result that tells what it took. */
public class NetChangeOpService {

    public OperationResult[] netChangeCommonOp(String entityName, Set<Long> billIds, String operationKey, OperateOption option) {
        String message = String.format("net change of %s after %s: bills %s", entityName, operationKey, new TreeSet<>(billIds));
        return new OperationResult[]{new OperationResult(message)};
    }
}
