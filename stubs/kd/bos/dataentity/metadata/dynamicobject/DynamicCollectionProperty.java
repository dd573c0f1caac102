/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.dataentity.metadata.dynamicobject;

/** A field holding rows of its own item type. */
public class DynamicCollectionProperty extends DynamicProperty {

    private final DynamicObjectType itemType;

    public DynamicCollectionProperty(String name, String displayName, DynamicObjectType itemType) {
        super(name, displayName);
        this.itemType = itemType;
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return itemType;
    }
}
