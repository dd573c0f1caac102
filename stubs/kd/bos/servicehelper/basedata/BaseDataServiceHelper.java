/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

/**
 * The base data an org may use: the records it created and those shared with it (an org among
 * the record's useorg values). Null when there is no org.
 */
public class BaseDataServiceHelper {

    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        if (orgId == null) {
            return null;
        }
        return new QFilter("createorg", "=", orgId).or(new QFilter("useorg.fbasedataid", "=", orgId));
    }
}
