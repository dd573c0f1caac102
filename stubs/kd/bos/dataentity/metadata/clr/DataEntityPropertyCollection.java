/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/** The properties of one type, in order, found by name too. */
public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {

    public IDataEntityProperty get(String name) {
        for (IDataEntityProperty property : this) {
            if (property.getName().equals(name)) {
                return property;
            }
        }
        return null;
    }

    public boolean containsKey(String name) {
        return get(name) != null;
    }
}
