/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.entity;

import standin.Store;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityName) {
        return Store.type(entityName);
    }
}
