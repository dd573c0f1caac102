/*
 * Adds the field keys of the effective data config to the loaded properties, together with the seq
 * of every entry entity, and registers DataConfigValidator, which checks the bills against the
 * same config. getEffectiveConfig loads enabled configs with status "C" for the layout solution
 * named in the operate option, oldest modification first. A config with no classpath always
 * qualifies; any other qualifies only if the service it names returns true. The last qualifying
 * config is used, so with several matches the most recently modified one wins.
 */
package kd.bos.ext.mmc.operation.bizrule;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntryType;
import kd.bos.entity.operate.bizrule.AbstractOpBizRuleAction;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.ext.mmc.operation.validator.DataConfigValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;

public class DataConfigOpAction extends AbstractOpBizRuleAction {

    private static final String ENTITY = "msplan_dataconfig";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // With no effective config, no extra fields are loaded.
        DynamicObject obj = getEffectiveConfig(this.getOption());
        if(obj == null){
            return;
        }
        // 填充字段
        DynamicObjectCollection col = obj.getDynamicObjectCollection("entryentity");
        for(DynamicObject entry : col){
            e.getFieldKeys().add(entry.getString("fieldkey"));
        }
        // 单据体填充序号字段
        this.billEntityType.getAllEntities().values().forEach(entity -> {
            if(entity instanceof EntryType){
                e.getFieldKeys().add(entity.getName()+".seq");
            }
        });
    }

    /**
     * The effective data config for the option's layout solution, or null. DataConfigValidator
     * checks the bills against the same config.
     */
    public static DynamicObject getEffectiveConfig(OperateOption option) {
        String layoutSolution = getLayoutSolution(option);
        QFilter qfStatus = new QFilter("status", "=", "C");
        QFilter qfEnable = new QFilter("enable", "=", "1");
        QFilter qfLayoutSolution = new QFilter("layoutsolution", "=", layoutSolution);
        QFilter qfMustInput = new QFilter("entryentity.mustinput", "=", "1");
        QFilter qfDatabase = new QFilter("entryentity.isdatabase", "=", "1");
        QFilter[] qfArr = new QFilter[]{qfStatus,qfEnable,qfLayoutSolution,qfMustInput,qfDatabase};
        // The entry filters require the config to have at least one entry row that is both
        // must-input and marked isdatabase.
        DynamicObject[] dyArr = BusinessDataServiceHelper.load(ENTITY, "id,classpath,appid,servicename,methodname,entryentity.fieldkey,entryentity.mustinput,entryentity.isdatabase", qfArr, "modifytime asc");
        // 无数据不处理
        if(dyArr.length == 0){
            return null;
        }
        DynamicObject obj = null;
        // 获取生效的数据验证
        for(DynamicObject dy : dyArr){
            if (dy.getString("classpath").isEmpty()) {
                obj = dy;
            } else if((boolean) DispatchServiceHelper.invokeService(dy.getString("classpath"), dy.getString("appid"), dy.getString("servicename"), dy.getString("methodname"), new Object[0])){
                obj = dy;
            }
        }
        return obj;
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new DataConfigValidator());
    }

    private static String getLayoutSolution(OperateOption option) {
        // getVariableValue is called only when the variable is present.
        if(option.containsVariable("layoutsolution")){
            return option.getVariableValue("layoutsolution");
        }
        return "";
    }
}
