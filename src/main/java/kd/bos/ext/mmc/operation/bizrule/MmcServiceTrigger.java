/*
 * Runs one configured worker class for one operation at each stage of that operation. The worker
 * list is built lazily by the first call to `initOpResult` or `trigger` and then reused, so the
 * same worker objects see every later stage and can keep state between them. Building the list
 * goes through the inner `WorkerHandler`. It creates the class named in the bean, hands it the
 * entity type, operation metadata, option and progress, and applies the bean's inparam through
 * `setInparam` from `AtomServLightAbstractHandler`. `trigger` casts its args to the event type of
 * the given stage, so a caller has to pass args that match the period.
 */
package kd.bos.ext.mmc.operation.bizrule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.TypesContainer;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.OperateProgress;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.IOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;
import kd.bos.ext.mmc.atomop.AtomServLightAbstractHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 服务触发器：按配置创建工作插件（一次），并在每个阶段调用它们
 */
public class MmcServiceTrigger implements IMmcServiceTrigger {

    private static final Log log = LogFactory.getLog(MmcServiceTrigger.class);

    /**
     * These constructor values are kept only to build and set up the worker when it is first
     * needed.
     */
    private final String appId;
    private final MmcServiceBean bean;
    private final OperateOption option;
    private final OperateProgress operateProgress;
    private final Map<String, Object> operateMeta;
    private final MainEntityType billEntityType;

    /**
     * Stays null until `workers()` first runs; after that the same list is returned each time.
     */
    private List<IOperationServicePlugIn> workers;

    public MmcServiceTrigger(String appId, MmcServiceBean bean, OperateOption option, OperateProgress op,
                             Map<String, Object> operateMeta, MainEntityType billEntityType) {
        this.appId = appId;
        this.bean = bean;
        this.option = option;
        this.operateProgress = op;
        this.operateMeta = operateMeta;
        this.billEntityType = billEntityType;
    }

    /**
     * The workers are created on first use, through the handler, which logs and wraps any failure.
     */
    private List<IOperationServicePlugIn> workers() {
        if (this.workers == null) {
            log.info("MmcServiceTrigger creates worker {} of app {}", this.bean.getClassName(), this.appId);
            // The entity type's name is passed as the bill id and the `"key"` entry of
            // `operateMeta` as the operation number. That entry must be a String or the cast
            // fails.
            this.workers = new WorkerHandler().createWorker(this.billEntityType.getName(), (String) this.operateMeta.get("key"));
        }
        return this.workers;
    }

    @Override
    public void initOpResult(OperationResult result) {
        // Calling this before any `trigger` also creates the workers.
        for (IOperationServicePlugIn worker : workers()) {
            worker.initializeOperationResult(result);
        }
    }

    @Override
    public void trigger(MmcServiceExecutePeriod period, Object args) {
        for (IOperationServicePlugIn worker : workers()) {
            // Each stage has its own case. The args are cast to that stage's event type, and a
            // mismatch throws `ClassCastException`.
            switch (period) {
                case ONPREPARE:
                    worker.onPreparePropertys((PreparePropertysEventArgs) args);
                    break;
                case ONADDVALIDATORS:
                    worker.onAddValidators((AddValidatorsEventArgs) args);
                    break;
                case BEFOREEXECUTE:
                    worker.beforeExecuteOperationTransaction((BeforeOperationArgs) args);
                    break;
                case BEGINOPERATION:
                    worker.beginOperationTransaction((BeginOperationTransactionArgs) args);
                    break;
                case ENDOPERATION:
                    worker.endOperationTransaction((EndOperationTransactionArgs) args);
                    break;
                case ROLLBACK:
                    worker.rollbackOperation((RollbackOperationArgs) args);
                    break;
                case AFTEREXECUTE:
                    worker.afterExecuteOperationTransaction((AfterOperationArgs) args);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Makes the bean's worker with the action's own context and the bean's inparam as option
     * variables.
     */
    private class WorkerHandler extends AtomServLightAbstractHandler {

        @Override
        protected List<IOperationServicePlugIn> create(String billId, String opNum) {
            IOperationServicePlugIn worker;
            try {
                // The class is looked up by name through `TypesContainer` and built with its
                // no-arg constructor. A class that is not an `IOperationServicePlugIn` fails at
                // this cast.
                worker = (IOperationServicePlugIn) TypesContainer.getOrRegister(bean.getClassName())
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // Reflective failures come out unchecked as `IllegalStateException`.
                throw new IllegalStateException(e);
            }
            // The worker gets the same entity type, operation metadata and option that the trigger
            // was built with.
            worker.setContext(billEntityType, operateMeta, option);
            worker.setOperateProgress(operateProgress);
            setInparam(bean.getInparam(), worker);
            // The list holds exactly one worker, the one named in the bean.
            List<IOperationServicePlugIn> created = new ArrayList<>(1);
            created.add(worker);
            return created;
        }
    }
}
