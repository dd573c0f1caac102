/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityType extends DynamicObjectType {

    public EntityType(String name) {
        super(name);
    }

    public IDataEntityProperty findProperty(String name) {
        return getProperties().get(name);
    }
}
