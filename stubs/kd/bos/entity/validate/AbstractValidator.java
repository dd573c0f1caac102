/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.entity.validate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

/** Checks the bills of an operation; each error it adds names a bill. */
public abstract class AbstractValidator {

    protected String entityKey;
    protected ExtendedDataEntity[] dataEntities;
    private String operateKey;
    private OperateOption option;
    private final ValidateResult validateResult = new ValidateResult();

    public abstract void validate();

    /** What the operation hands a validator before it runs. */
    public void initialize(String entityKey, String operateKey, OperateOption option, ExtendedDataEntity[] dataEntities) {
        this.entityKey = entityKey;
        this.operateKey = operateKey;
        this.option = option;
        this.dataEntities = dataEntities;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        validateResult.addErrorInfo(new OperateErrorInfo(ErrorLevel.Error, message, dataEntity.getBillPkId()));
    }

    public ValidateResult getValidateResult() {
        return validateResult;
    }
}
