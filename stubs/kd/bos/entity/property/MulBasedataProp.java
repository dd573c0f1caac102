/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** Several basedata values: rows whose fbasedataid is the referred record. */
public class MulBasedataProp extends DynamicCollectionProperty {

    public MulBasedataProp(String name, String displayName, DynamicObjectType itemType) {
        super(name, displayName, itemType);
    }
}
