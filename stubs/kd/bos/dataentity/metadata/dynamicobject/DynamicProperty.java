/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/** A plain field. */
public class DynamicProperty implements IDataEntityProperty {

    private final String name;
    private final LocaleString displayName;

    public DynamicProperty(String name, String displayName) {
        this.name = name;
        this.displayName = new LocaleString(displayName == null ? name : displayName);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }
}
