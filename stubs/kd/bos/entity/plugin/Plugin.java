/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.entity.plugin;

/** A plug-in as configured on a form or report: its class name. */
public class Plugin {

    private String className;
    private boolean dynamicPlugin;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public boolean isDynamicPlugin() {
        return dynamicPlugin;
    }

    public void setDynamicPlugin(boolean dynamicPlugin) {
        this.dynamicPlugin = dynamicPlugin;
    }
}
