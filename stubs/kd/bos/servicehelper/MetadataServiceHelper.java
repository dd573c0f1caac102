/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import standin.Store;

public class MetadataServiceHelper {

    public static MainEntityType getDataEntityType(String entityName) {
        return Store.type(entityName);
    }
}
