/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

/** A form's bill type: its header, entries and subentries. */
public class MainEntityType extends EntityType {

    private String appId;
    private String dbRouteKey;

    public MainEntityType(String name) {
        super(name);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public void setDBRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }

    /** Each entity name, main first, then entries and their subentries. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> entities = new LinkedHashMap<>();
        collect(this, entities);
        return entities;
    }

    private static void collect(EntityType type, Map<String, EntityType> entities) {
        entities.put(type.getName(), type);
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                collect((EntityType) ((EntryProp) property).getDynamicCollectionItemPropertyType(), entities);
            }
        }
    }

    /** Searches the header, then every entry and subentry. */
    @Override
    public IDataEntityProperty findProperty(String name) {
        for (EntityType type : getAllEntities().values()) {
            IDataEntityProperty property = type.getProperties().get(name);
            if (property != null) {
                return property;
            }
        }
        return null;
    }
}
