/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.entity.operate.bizrule;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

/** An operation plug-in configured as a business rule of an operation. */
public abstract class AbstractOpBizRuleAction extends AbstractOperationServicePlugIn {
}
