/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** The rows of an entry, subentry or multi-basedata field. */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private final DynamicObjectType itemType;

    public DynamicObjectCollection(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    public DynamicObjectType getDynamicObjectType() {
        return itemType;
    }
}
