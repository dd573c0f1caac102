/*
 * Read-only pair of a worker class name and its inparam text, built from one configured service
 * record.
 */
package kd.bos.ext.mmc.operation.bizrule;

/**
 * 服务配置：工作插件类名及其入参
 */
public class MmcServiceBean {

    private final String className;

    private final String inparam;

    public MmcServiceBean(String className, String inparam) {
        this.className = className;
        this.inparam = inparam;
    }

    public String getClassName() {
        return className;
    }

    public String getInparam() {
        return inparam;
    }
}
