/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {

    private final String name;
    private LocaleString displayName;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name) {
        this.name = name;
        this.displayName = new LocaleString(name);
    }

    @Override
    public String getName() {
        return name;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = new LocaleString(displayName);
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /** Adds the property, replacing one of the same name. */
    public void addProperty(IDataEntityProperty property) {
        properties.removeIf(p -> p.getName().equals(property.getName()));
        properties.add(property);
    }
}
