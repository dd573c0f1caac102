/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.OperateProgress;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.IOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Runs an operation of a form on bills, with the op plug-ins and validators configured for that
 * form and op key, stage by stage as the platform does. Validation errors stop the operation; a
 * throw in the transaction rolls it back (each plug-in's rollbackOperation) and goes into the
 * result; a committed operation saves the bills (a "delete" removes them).
 */
public final class OperationHost {

    private static final Log log = LogFactory.getLog(OperationHost.class);
    private static final Map<String, List<List<String>>> OPERATIONS = new HashMap<>();

    private OperationHost() {
    }

    public static void configure(String form, String opKey, List<String> plugins, List<String> validators) {
        List<List<String>> classes = new ArrayList<>();
        classes.add(plugins);
        classes.add(validators);
        OPERATIONS.put(form + "#" + opKey, classes);
    }

    public static void clear() {
        OPERATIONS.clear();
    }

    /** Runs the operation on the stored bills with these pks. */
    public static OperationResult execute(String form, String opKey, List<?> pks, OperateOption option) {
        List<DynamicObject> bills = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject bill = Store.get(form, pk);
            if (bill != null) {
                bills.add(bill);
            }
        }
        return execute(form, opKey, bills.toArray(new DynamicObject[0]), option);
    }

    public static OperationResult execute(String form, String opKey, DynamicObject[] bills, OperateOption option) {
        MainEntityType type = Store.type(form);
        List<List<String>> classes = OPERATIONS.getOrDefault(form + "#" + opKey, List.of(List.of(), List.of()));
        Map<String, Object> operateMeta = new HashMap<>();
        operateMeta.put("key", opKey);
        operateMeta.put("type", opKey);
        OperationResult result = new OperationResult();
        List<IOperationServicePlugIn> plugins = new ArrayList<>();
        for (String className : classes.get(0)) {
            IOperationServicePlugIn plugin = (IOperationServicePlugIn) newInstance(className);
            plugin.setContext(type, operateMeta, option);
            plugin.setOperateProgress(new OperateProgress());
            plugins.add(plugin);
        }
        plugins.forEach(p -> p.initializeOperationResult(result));
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        plugins.forEach(p -> p.onPreparePropertys(prepare));
        AddValidatorsEventArgs addValidators = new AddValidatorsEventArgs();
        for (String className : classes.get(1)) {
            addValidators.addValidator((AbstractValidator) newInstance(className));
        }
        plugins.forEach(p -> p.onAddValidators(addValidators));
        if (!validate(form, opKey, option, bills, addValidators.getValidators(), result)) {
            return result;
        }
        plugins.forEach(p -> p.beforeExecuteOperationTransaction(new BeforeOperationArgs(opKey, bills)));
        try {
            plugins.forEach(p -> p.beginOperationTransaction(new BeginOperationTransactionArgs(opKey, bills)));
            plugins.forEach(p -> p.endOperationTransaction(new EndOperationTransactionArgs(opKey, bills)));
        } catch (RuntimeException e) {
            log.warn("operation {} of {} rolled back: {}", opKey, form, e.toString());
            plugins.forEach(p -> p.rollbackOperation(new RollbackOperationArgs(opKey, bills)));
            result.setSuccess(false);
            result.setMessage(e.getMessage());
            result.getAllErrorInfo().add(new OperateErrorInfo(ErrorLevel.Error, e.getMessage(), null));
            return result;
        }
        for (DynamicObject bill : bills) {
            if ("delete".equals(opKey)) {
                Store.delete(form, bill.getPkValue());
            } else {
                Store.save(form, bill);
            }
            result.getSuccessPkIds().add(bill.getPkValue());
        }
        plugins.forEach(p -> p.afterExecuteOperationTransaction(new AfterOperationArgs(opKey, bills)));
        return result;
    }

    private static boolean validate(String form, String opKey, OperateOption option, DynamicObject[] bills,
                                    List<AbstractValidator> validators, OperationResult result) {
        ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[bills.length];
        for (int i = 0; i < bills.length; i++) {
            dataEntities[i] = new ExtendedDataEntity(bills[i], i);
        }
        for (AbstractValidator validator : validators) {
            validator.initialize(form, opKey, option, dataEntities);
            validator.validate();
            result.getAllErrorInfo().addAll(validator.getValidateResult().getAllErrorInfo());
        }
        if (result.getAllErrorInfo().isEmpty()) {
            return true;
        }
        result.setSuccess(false);
        result.setMessage("validation failed");
        return false;
    }

    private static Object newInstance(String className) {
        try {
            return TypesContainer.getOrRegister(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }
}
