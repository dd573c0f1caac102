/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class SubEntryProp extends EntryProp {

    public SubEntryProp(String name, String displayName, DynamicObjectType itemType) {
        super(name, displayName, itemType);
    }
}
