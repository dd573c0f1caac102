/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.SubEntryProp;

/**
 * Reads the forms and records that a host's JSON describes into the store.
 * A form: {"name", "displayName", "appId", "dbRoute", "fields": [...], "operations": {opKey:
 * {"plugins": [class...], "validators": [class...]}}}; a field: {"name", "displayName"} plus one of
 * "basedata": entity, "mulbasedata": entity, "entry": [fields], "subentry": [fields].
 * Records: {entity: [record...]}; an entity with no form gets its type from its records (an array of
 * objects is an entry, of objects with fbasedataid a multi-basedata field, an object a basedata
 * value). A basedata value is a pk or an object; rows without id or seq get them.
 */
public final class JsonLoader {

    private JsonLoader() {
    }

    public static MainEntityType registerForm(JSONObject form) {
        MainEntityType type = new MainEntityType(form.getString("name"));
        type.setDisplayName(form.getString("displayName") == null ? type.getName() : form.getString("displayName"));
        type.setAppId(form.getString("appId"));
        type.setDBRouteKey(form.getString("dbRoute"));
        addFields(type, form.getJSONArray("fields"));
        Store.register(type);
        JSONObject operations = form.getJSONObject("operations");
        if (operations != null) {
            for (String opKey : operations.keySet()) {
                JSONObject op = operations.getJSONObject(opKey);
                OperationHost.configure(type.getName(), opKey, strings(op.getJSONArray("plugins")), strings(op.getJSONArray("validators")));
            }
        }
        return type;
    }

    private static void addFields(DynamicObjectType type, JSONArray fields) {
        for (Object item : fields == null ? new JSONArray() : fields) {
            JSONObject field = (JSONObject) item;
            String name = field.getString("name");
            String display = field.getString("displayName");
            if (field.containsKey("entry") || field.containsKey("subentry")) {
                EntryType rowType = new EntryType(name);
                rowType.setDisplayName(display == null ? name : display);
                addFields(rowType, field.containsKey("entry") ? field.getJSONArray("entry") : field.getJSONArray("subentry"));
                type.addProperty(field.containsKey("entry") ? new EntryProp(name, display, rowType) : new SubEntryProp(name, display, rowType));
            } else if (field.containsKey("mulbasedata")) {
                type.addProperty(new MulBasedataProp(name, display, mulBasedataRow(name, field.getString("mulbasedata"))));
            } else if (field.containsKey("basedata")) {
                type.addProperty(new BasedataProp(name, display, field.getString("basedata")));
            } else {
                type.addProperty(new DynamicProperty(name, display));
            }
        }
    }

    private static DynamicObjectType mulBasedataRow(String name, String baseEntity) {
        DynamicObjectType rowType = new DynamicObjectType(name);
        rowType.addProperty(new BasedataProp("fbasedataid", "fbasedataid", baseEntity));
        return rowType;
    }

    /** Stores every record of {entity: [record...]}, in the order given. */
    public static void loadRecords(JSONObject records) {
        for (String entity : records.keySet()) {
            JSONArray rows = records.getJSONArray(entity);
            MainEntityType type = Store.type(entity);
            if (type == null) {
                type = Store.typeOrNew(entity);
                infer(type, objects(rows), false);
            }
            for (Object row : rows) {
                Store.save(entity, toRecord(type, (JSONObject) row, 0));
            }
        }
    }

    private static void infer(DynamicObjectType type, List<JSONObject> rows, boolean inEntry) {
        for (JSONObject row : rows) {
            for (Map.Entry<String, Object> value : row.entrySet()) {
                String name = value.getKey();
                if (type.getProperties().containsKey(name)) {
                    continue;
                }
                if (value.getValue() instanceof JSONArray) {
                    List<JSONObject> items = new ArrayList<>();
                    rows.forEach(r -> items.addAll(objects(r.getJSONArray(name))));
                    if (!items.isEmpty() && items.stream().allMatch(i -> i.containsKey("fbasedataid"))) {
                        type.addProperty(new MulBasedataProp(name, name, mulBasedataRow(name, "")));
                    } else {
                        EntryType rowType = new EntryType(name);
                        infer(rowType, items, true);
                        type.addProperty(inEntry ? new SubEntryProp(name, name, rowType) : new EntryProp(name, name, rowType));
                    }
                } else if (value.getValue() instanceof JSONObject) {
                    type.addProperty(new BasedataProp(name, name, ""));
                } else {
                    type.addProperty(new DynamicProperty(name, name));
                }
            }
        }
    }

    private static DynamicObject toRecord(DynamicObjectType type, JSONObject json, int seq) {
        DynamicObject record = new DynamicObject(type);
        for (Map.Entry<String, Object> value : json.entrySet()) {
            IDataEntityProperty property = type.getProperties().get(value.getKey());
            record.values().put(value.getKey(), toValue(property, value.getValue()));
        }
        if (record.getPkValue() == null) {
            record.values().put("id", Store.newId());
        }
        if (type instanceof EntryType && record.get("seq") == null) {
            record.values().put("seq", seq);
        }
        return record;
    }

    private static Object toValue(IDataEntityProperty property, Object json) {
        if (property instanceof DynamicCollectionProperty && json instanceof JSONArray) {
            DynamicObjectType rowType = ((DynamicCollectionProperty) property).getDynamicCollectionItemPropertyType();
            DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
            for (Object item : (JSONArray) json) {
                JSONObject row = item instanceof JSONObject && ((JSONObject) item).containsKey("fbasedataid") || !(property instanceof MulBasedataProp)
                        ? (JSONObject) item : new JSONObject().fluentPut("fbasedataid", item);
                rows.add(toRecord(rowType, row, rows.size() + 1));
            }
            return rows;
        }
        if (property instanceof BasedataProp) {
            return reference(((BasedataProp) property).getBaseEntityId(), json);
        }
        return plain(json);
    }

    /** A basedata value: the stored record for a bare pk or {"id"}, else the record the object gives. */
    private static Object reference(String entity, Object json) {
        if (json == null) {
            return null;
        }
        if (!(json instanceof JSONObject)) {
            return Store.reference(entity, plain(json));
        }
        JSONObject object = (JSONObject) json;
        if (object.size() == 1 && object.containsKey("id")) {
            return Store.reference(entity, plain(object.get("id")));
        }
        MainEntityType type = entity.isEmpty() ? null : Store.type(entity);
        DynamicObject record = new DynamicObject(type == null ? new DynamicObjectType(entity.isEmpty() ? "basedata" : entity) : type);
        object.forEach((name, value) -> record.values().put(name, value instanceof JSONObject ? reference("", value) : plain(value)));
        return record;
    }

    /** JSON numbers become Long where whole, the form the platform's pks and integers take. */
    public static Object plain(Object json) {
        if (json instanceof Integer) {
            return ((Integer) json).longValue();
        }
        if (json instanceof BigDecimal && ((BigDecimal) json).scale() <= 0) {
            return ((BigDecimal) json).longValueExact();
        }
        return json;
    }

    private static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> objects = new ArrayList<>();
        for (Object item : array == null ? new JSONArray() : array) {
            if (item instanceof JSONObject) {
                objects.add((JSONObject) item);
            }
        }
        return objects;
    }

    private static List<String> strings(JSONArray array) {
        return array == null ? new ArrayList<>() : array.toJavaList(String.class);
    }
}
