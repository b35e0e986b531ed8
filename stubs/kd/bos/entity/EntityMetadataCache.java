// Stand-in for the host platform's metadata cache. An entity's definition is read from the
// classpath file metadata/<entity>.json:
//   {"table": "t_x", "fields": {"number": "text", "dateproperty": "basedata:wtbd_dateproperty",
//                               "entryentity": {"seq": "int", "holiday": "basedata:wtbd_holiday"}}}
// Kinds: text, multilang, long, int, decimal, boolean, date, time, combo, multicombo,
// basedata:<entity>; a combo may list its items: "combo:A=Name,B=Name". An object is an entry
// (or, inside an entry, a sub-entry) with its own fields.
// Every entity and entry has the long primary key "id".
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;

/**
 * Builds the type of an entity from its classpath JSON definition on first request and caches it
 * by entity name; a missing file throws IllegalArgumentException. Each field becomes a property
 * chosen by its kind. A nested object becomes an entry type: it is added to the main type's map of
 * entities and filled recursively. Each entity and entry gets a long "id" property before its own
 * fields. A combo kind followed by a colon lists its items as value=name pairs.
 */
public class EntityMetadataCache {
    private static final Map<String, MainEntityType> CACHE = new ConcurrentHashMap<>();

    private EntityMetadataCache() {
    }

    /** Whether a definition file of the entity is on the classpath. */
    public static boolean exists(String entityNumber) {
        return EntityMetadataCache.class.getClassLoader().getResource(path(entityNumber)) != null;
    }

    public static MainEntityType getDataEntityType(String entityNumber) {
        return CACHE.computeIfAbsent(entityNumber, EntityMetadataCache::read);
    }

    private static String path(String entityNumber) {
        return "metadata/" + entityNumber + ".json";
    }

    private static MainEntityType read(String entityNumber) {
        try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream(path(entityNumber))) {
            if (in == null) {
                throw new IllegalArgumentException("No entity definition " + path(entityNumber));
            }
            JSONObject definition = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            MainEntityType type = new MainEntityType(entityNumber);
            type.setAlias(definition.getString("table"));
            addFields(type, type, definition.getJSONObject("fields"));
            return type;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void addFields(MainEntityType main, EntityType type, JSONObject fields) {
        type.registerProperty(new DynamicSimpleProperty("id", Long.class, 0L));
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            String name = field.getKey();
            if (field.getValue() instanceof JSONObject) {
                EntryType entryType = new EntryType(name);
                main.getAllEntities().put(name, entryType);
                addFields(main, entryType, (JSONObject) field.getValue());
                type.registerProperty(new EntryProp(name, entryType));
            } else {
                type.registerProperty(property(name, field.getValue().toString()));
            }
        }
    }

    private static DynamicProperty property(String name, String kind) {
        if (kind.startsWith("basedata:")) {
            return new BasedataProp(name, kind.substring("basedata:".length()));
        }
        int colon = kind.indexOf(':');
        if (colon > 0 && kind.contains("combo")) {
            ComboProp combo = (ComboProp) property(name, kind.substring(0, colon));
            for (String item : kind.substring(colon + 1).split(",")) {
                String[] valueName = item.split("=", 2);
                combo.getComboItems().add(new ValueMapItem(valueName[0], new LocaleString(valueName[1])));
            }
            return combo;
        }
        switch (kind) {
            case "text":
                return new TextProp(name);
            case "multilang":
                return new TextProp(name, LocaleString.class, new LocaleString());
            case "long":
                return new DecimalProp(name, Long.class, 0L);
            case "int":
                return new DecimalProp(name, Integer.class, 0);
            case "decimal":
                return new DecimalProp(name);
            case "boolean":
                return new BooleanProp(name);
            case "date":
                return new DateTimeProp(name);
            case "time":
                return new TimeProp(name);
            case "combo":
                return new ComboProp(name);
            case "multicombo":
                return new MulComboProp(name);
            default:
                throw new IllegalArgumentException("Unknown field kind " + kind + " of " + name);
        }
    }
}
