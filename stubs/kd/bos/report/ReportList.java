/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.plugin.Plugin;

/** The report's list control: its data plug-in and its ext plug-ins. */
public class ReportList {

    private String reportPluginClassName;
    private List<Plugin> reportExtPlugins = new ArrayList<>();

    public String getReportPluginClassName() {
        return reportPluginClassName;
    }

    public void setReportPluginClassName(String reportPluginClassName) {
        this.reportPluginClassName = reportPluginClassName;
    }

    public List<Plugin> getReportExtPlugins() {
        return reportExtPlugins;
    }

    public void setReportExtPlugins(List<Plugin> reportExtPlugins) {
        this.reportExtPlugins = reportExtPlugins == null ? new ArrayList<>() : reportExtPlugins;
    }
}
