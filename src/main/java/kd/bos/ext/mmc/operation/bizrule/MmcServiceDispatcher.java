/*
 * Fans each lifecycle event of an operation out to a list of service triggers. On construction it
 * resolves the current app id for the bill entity through the handler from
 * MmcServiceDataLoadHandlerBuilder. The first event loads the service beans configured for this
 * entity and for the operation key (operateMeta "key"), and wraps each bean in an
 * MmcServiceTrigger. The triggers are cached, so later events reuse the same instances in the same
 * order. Each event method passes a fixed MmcServiceExecutePeriod and its args to every trigger.
 */
package kd.bos.ext.mmc.operation.bizrule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.OperateProgress;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;

/**
 * 服务调度器
 */
public class MmcServiceDispatcher implements IMmcServiceDispatcher {

    /**
     * The operation metadata map; its "key" entry holds the operation key used to pick the beans.
     */
    private Map<String, Object> operateMeta;
    private MainEntityType billEntityType;
    private OperateProgress operateProgress;
    private OperateOption option;

    /**
     * App id of the bill entity; it is cached here and handed to every trigger.
     */
    private String nowApp;
    private List<MmcServiceBean> beans;
    private List<IMmcServiceTrigger> triggers;

    public MmcServiceDispatcher(Map<String, Object> operateMeta, MainEntityType billEntityType, OperateProgress op, OperateOption option) {
        this.operateMeta = operateMeta;
        this.billEntityType = billEntityType;
        this.operateProgress = op;
        this.option = option;

        loadNowApp();
    }

    /**
     * Caches only non-null results; a null app id is looked up again on each call.
     */
    private String loadNowApp() {
        if (this.nowApp == null) {
            IMmcServiceDataLoadHandler handler = MmcServiceDataLoadHandlerBuilder.getInstance();
            String billid = this.billEntityType.getName();
            this.nowApp = handler.loadAppid(billid);
        }
        return this.nowApp;
    }

    /**
     * Beans are loaded once per dispatcher. An empty list gives no triggers, so every event is a
     * no-op.
     */
    private List<MmcServiceBean> workerDatas() {
        if (this.beans == null) {
            IMmcServiceDataLoadHandler handler = MmcServiceDataLoadHandlerBuilder.getInstance();
            String opnum = (String) this.operateMeta.get("key");
            String billid = this.billEntityType.getName();
            // The cache check assumes the handler returns a non-null list; a null result would be
            // loaded again and make triggers() fail on datas.size().
            this.beans = handler.loadWorkerBean(billid, opnum);
        }
        return this.beans;
    }

    private List<IMmcServiceTrigger> triggers() {
        if (this.triggers == null) {
            List<MmcServiceBean> datas = workerDatas();
            this.triggers = new ArrayList<IMmcServiceTrigger>(datas.size());
            for (MmcServiceBean bean : datas) {
                // Every trigger shares this dispatcher's option, progress, metadata and entity
                // type, so any change one trigger makes to them is seen by the rest.
                MmcServiceTrigger trigger = new MmcServiceTrigger(loadNowApp(), bean, this.option, this.operateProgress, this.operateMeta, this.billEntityType);
                this.triggers.add(trigger);
            }
        }
        return this.triggers;
    }

    /**
     * Triggers run one after another in bean order; an exception from one stops the later ones for
     * that period.
     */
    private void normRun(MmcServiceExecutePeriod period, Object args) {
        List<IMmcServiceTrigger> tgs = triggers();
        for (IMmcServiceTrigger trigger : tgs) {
            trigger.trigger(period, args);
        }
    }

    @Override
    public void initOpResult(OperationResult result) {
        // Uses the same trigger list as the events, so building the triggers here means they are
        // already set up for later events.
        List<IMmcServiceTrigger> tgs = triggers();
        for (IMmcServiceTrigger trigger : tgs) {
            trigger.initOpResult(result);
        }
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        normRun(MmcServiceExecutePeriod.ONPREPARE, e);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        normRun(MmcServiceExecutePeriod.ONADDVALIDATORS, e);
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        normRun(MmcServiceExecutePeriod.BEFOREEXECUTE, e);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        normRun(MmcServiceExecutePeriod.BEGINOPERATION, e);
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        normRun(MmcServiceExecutePeriod.ENDOPERATION, e);
    }

    @Override
    public void rollbackOperation(RollbackOperationArgs e) {
        normRun(MmcServiceExecutePeriod.ROLLBACK, e);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        normRun(MmcServiceExecutePeriod.AFTEREXECUTE, e);
    }
}
