/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import standin.Store;

/** A field that refers to a record of another entity. */
public class BasedataProp extends DynamicProperty {

    private final String baseEntityId;

    public BasedataProp(String name, String displayName, String baseEntityId) {
        super(name, displayName);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    /** The stored record with this pk, or a record holding only the pk. */
    public DynamicObject resolve(Object pk) {
        return Store.reference(baseEntityId, pk);
    }
}
