// Stand-in for the host platform's database behind the ORM: one in-memory store per process,
// keyed by table (the entity's name when its definition names no table). It keeps copies of what is saved (base-data references as ids) and hands out
// copies, with references resolved to the referenced objects. Entities whose definitions name the
// same table share their rows: each reads and writes the fields it has.
package kd.bos.orm.impl;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;

public final class MemoryStore {
    private static final int RESOLVE_DEPTH = 3;
    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis() * 1000);
    private static final Map<String, String> TABLE_OF_ENTITY = new ConcurrentHashMap<>();
    private static Map<String, LinkedHashMap<Long, DynamicObject>> tables = new LinkedHashMap<>();

    private MemoryStore() {
    }

    public static long newId() {
        return NEXT_ID.incrementAndGet();
    }

    /** Empties the store. */
    public static synchronized void clear() {
        tables = new LinkedHashMap<>();
    }

    public static synchronized Map<String, LinkedHashMap<Long, DynamicObject>> snapshot() {
        Map<String, LinkedHashMap<Long, DynamicObject>> copy = new LinkedHashMap<>();
        tables.forEach((entity, rows) -> {
            LinkedHashMap<Long, DynamicObject> rowsCopy = new LinkedHashMap<>();
            rows.forEach((id, row) -> rowsCopy.put(id, copy(row, -1)));
            copy.put(entity, rowsCopy);
        });
        return copy;
    }

    public static synchronized void restore(Map<String, LinkedHashMap<Long, DynamicObject>> snapshot) {
        tables = snapshot;
    }

    /** The entities that hold objects. */
    public static synchronized List<String> entities() {
        return tables.values().stream().flatMap(rows -> rows.values().stream())
                .map(row -> row.getDynamicObjectType().getName()).distinct().collect(Collectors.toList());
    }

    private static String table(String entity) {
        return TABLE_OF_ENTITY.computeIfAbsent(entity, key -> {
            String alias = EntityMetadataCache.exists(key) ? EntityMetadataCache.getDataEntityType(key).getAlias() : null;
            return alias == null ? key : alias;
        });
    }

    private static LinkedHashMap<Long, DynamicObject> rows(String entity) {
        return tables.getOrDefault(table(entity), new LinkedHashMap<>());
    }

    /** A stored row seen as an object of the entity, with references resolved depth levels deep. */
    private static DynamicObject view(DynamicObject stored, String entity, int depth) {
        DynamicObjectType type = stored.getDynamicObjectType().getName().equals(entity) ? stored.getDynamicObjectType()
                : EntityMetadataCache.getDataEntityType(entity);
        return copy(stored, new DynamicObject(type), depth);
    }

    /** Saves the object: a zero id (of the object or of an entry row) gets a new one. */
    public static synchronized void save(DynamicObject object) {
        assignIds(object);
        LinkedHashMap<Long, DynamicObject> rows = tables.computeIfAbsent(table(object.getDynamicObjectType().getName()), k -> new LinkedHashMap<>());
        DynamicObject stored = rows.get((Long) object.getPkValue());
        rows.put((Long) object.getPkValue(), copy(object, stored == null ? new DynamicObject(object.getDynamicObjectType()) : stored, -1));
    }

    /** The objects of the entity that meet every filter, in the given order ("a asc, b desc"). */
    public static synchronized List<DynamicObject> query(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject stored : rows(entity).values()) {
            DynamicObject object = view(stored, entity, RESOLVE_DEPTH);
            if (test(object, filters)) {
                result.add(object);
            }
        }
        sort(result, orderBy);
        return result;
    }

    /** Deletes the objects that meet every filter; returns how many. */
    public static synchronized int delete(String entity, QFilter[] filters) {
        List<DynamicObject> gone = query(entity, filters, null);
        gone.forEach(object -> rows(entity).remove((Long) object.getPkValue()));
        return gone.size();
    }

    public static boolean test(DynamicObject object, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(object)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Sorts by "a asc, b desc"; a null or empty order keeps the list as it is. */
    public static void sort(List<DynamicObject> objects, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> comparator = (a, b) -> 0;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> one = (a, b) -> QFilter.compare(first(a, words[0], null), first(b, words[0], null));
            comparator = comparator.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? one.reversed() : one);
        }
        objects.sort(comparator);
    }

    private static Object first(DynamicObject object, String path, String lang) {
        List<Object> values = QFilter.values(object, path, lang);
        return values.isEmpty() ? null : values.get(0);
    }

    /**
     * Rows of the selected fields ("id,dateproperty.number"), named as selected: one per object,
     * or one per entry row when a field lies in an entry; the filters then hold per row.
     */
    public static List<DynamicObject> queryOriginal(String entity, String selectFields, QFilter[] filters, String orderBy) {
        return queryOriginal(entity, selectFields, filters, orderBy, null);
    }

    /** The same, with multi-language text in the given language (null: the current one). */
    public static List<DynamicObject> queryOriginal(String entity, String selectFields, QFilter[] filters, String orderBy, String lang) {
        String[] fields = selectFields.split(",");
        DynamicObjectType rowType = new DynamicObjectType("PlainObject");
        String entry = null;
        for (int i = 0; i < fields.length; i++) {
            fields[i] = fields[i].trim();
            rowType.registerProperty(new DynamicSimpleProperty(fields[i], Object.class, null));
            String head = fields[i].split("\\.")[0];
            if (EntityMetadataCache.getDataEntityType(entity).getProperty(head) instanceof DynamicCollectionProperty) {
                entry = head;
            }
        }
        List<DynamicObject> matched = new ArrayList<>();
        for (DynamicObject object : query(entity, null, null)) {
            for (DynamicObject view : views(object, entry)) {
                if (test(view, filters)) {
                    matched.add(view);
                }
            }
        }
        sort(matched, orderBy);
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject view : matched) {
            DynamicObject row = new DynamicObject(rowType);
            for (String field : fields) {
                row.set(field, first(view, field, lang));
            }
            rows.add(row);
        }
        return rows;
    }

    private static List<DynamicObject> views(DynamicObject object, String entry) {
        List<DynamicObject> views = new ArrayList<>();
        if (entry == null || object.getDynamicObjectCollection(entry).isEmpty()) {
            views.add(object);
            return views;
        }
        for (DynamicObject entryRow : object.getDynamicObjectCollection(entry)) {
            DynamicObject view = new DynamicObject(object.getDynamicObjectType());
            for (IDataEntityProperty property : object.getDynamicObjectType().getProperties()) {
                view.set(property.getName(), object.get(property.getName()));
            }
            DynamicObjectCollection single = new DynamicObjectCollection(entryRow.getDynamicObjectType());
            single.add(entryRow);
            view.set(entry, single);
            views.add(view);
        }
        return views;
    }

    private static void assignIds(DynamicObject object) {
        if (((Number) object.getPkValue()).longValue() == 0L) {
            object.set("id", newId());
        }
        for (IDataEntityProperty property : object.getDynamicObjectType().getProperties()) {
            if (property instanceof DynamicCollectionProperty) {
                object.getDynamicObjectCollection(property.getName()).forEach(MemoryStore::assignIds);
            }
        }
    }

    /**
     * A copy of the object. depth -1 keeps references as ids (the stored form); otherwise they are
     * resolved to copies of the referenced objects, depth levels deep.
     */
    private static DynamicObject copy(DynamicObject source, int depth) {
        return copy(source, new DynamicObject(source.getDynamicObjectType()), depth);
    }

    /** Copies into the target the values of the properties that the source has too. */
    private static DynamicObject copy(DynamicObject source, DynamicObject target, int depth) {
        for (IDataEntityProperty property : target.getDynamicObjectType().getProperties()) {
            String name = property.getName();
            if (source.getDynamicObjectType().getProperty(name) == null) {
                continue;
            }
            Object value = source.get(name);
            if (property instanceof DynamicCollectionProperty) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(name);
                rows.clear();
                DynamicObjectType rowType = ((DynamicCollectionProperty) property).getItemType();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(copy(row, new DynamicObject(rowType), depth)));
                continue;
            }
            if (property instanceof BasedataProp) {
                Object id = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
                value = id == null || depth < 0 ? id : reference(((BasedataProp) property).getBaseEntityId(), id, depth);
            } else if (value instanceof LocaleString) {
                value = LocaleString.fromMap((LocaleString) value);
            } else if (value instanceof Date) {
                value = new Date(((Date) value).getTime());
            }
            target.set(name, value);
        }
        return target;
    }

    private static DynamicObject reference(String entity, Object id, int depth) {
        if (id instanceof String) {
            // an entity object (bos_entityobject), known by its number
            DynamicObjectType type = new DynamicObjectType(entity);
            type.registerProperty(new DynamicSimpleProperty("id", String.class, ""));
            type.registerProperty(new DynamicSimpleProperty("number", String.class, ""));
            DynamicObject shell = new DynamicObject(type);
            shell.set("id", id);
            shell.set("number", id);
            return shell;
        }
        long pk = ((Number) id).longValue();
        if (pk == 0L) {
            return null;
        }
        DynamicObject stored = rows(entity).get(pk);
        if (stored != null && depth > 0) {
            return view(stored, entity, depth - 1);
        }
        DynamicObjectType type = EntityMetadataCache.exists(entity) ? EntityMetadataCache.getDataEntityType(entity) : null;
        if (type == null) {
            type = new DynamicObjectType(entity);
            type.registerProperty(new DynamicSimpleProperty("id", Long.class, 0L));
        }
        DynamicObject shell = new DynamicObject(type);
        shell.set("id", pk);
        return shell;
    }

    /**
     * Loads a data set: {"entity": [{"field": value, "entry": [{...}]}]}. Dates are written
     * "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss", references as the referenced id (the number of an
     * entity object).
     */
    public static void loadJson(InputStream in) throws IOException {
        JSONObject data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        for (String entity : data.keySet()) {
            JSONArray rows = data.getJSONArray(entity);
            for (int i = 0; i < rows.size(); i++) {
                save(fromJson(EntityMetadataCache.getDataEntityType(entity), rows.getJSONObject(i)));
            }
        }
    }

    private static DynamicObject fromJson(DynamicObjectType type, JSONObject json) {
        DynamicObject object = new DynamicObject(type);
        for (String name : json.keySet()) {
            IDataEntityProperty property = type.getProperties().get(name);
            if (property == null) {
                throw new IllegalArgumentException("No property " + name + " in " + type.getName());
            }
            Object value = json.get(name);
            if (property instanceof DynamicCollectionProperty) {
                JSONArray rows = (JSONArray) value;
                for (int i = 0; i < rows.size(); i++) {
                    object.getDynamicObjectCollection(name).add(fromJson(((DynamicCollectionProperty) property).getItemType(), rows.getJSONObject(i)));
                }
                continue;
            }
            object.set(name, convert(property, value));
        }
        return object;
    }

    /** A date written "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss". */
    public static Date parseDate(String text) {
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a date: " + text, e);
        }
    }

    private static Object convert(IDataEntityProperty property, Object value) {
        Class<?> type = property.getPropertyType();
        if (value == null) {
            return null;
        }
        if (property instanceof BasedataProp && value instanceof String) {
            return value;
        }
        if (property instanceof BasedataProp || Long.class.equals(type)) {
            return ((Number) value).longValue();
        }
        if (Integer.class.equals(type)) {
            return ((Number) value).intValue();
        }
        if (BigDecimal.class.equals(type)) {
            return new BigDecimal(value.toString());
        }
        if (Date.class.equals(type)) {
            return parseDate(value.toString());
        }
        if (LocaleString.class.equals(type) && value instanceof Map) {
            LocaleString text = new LocaleString();
            ((Map<?, ?>) value).forEach((lang, v) -> text.put(lang.toString(), v.toString()));
            return text;
        }
        return value;
    }
}
