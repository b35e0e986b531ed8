// Stand-in for the HR platform's data service of one entity, working on the in-memory store
// (kd.bos.orm.impl.MemoryStore). Null filters mean every object. query/load return whole objects
// with references resolved; queryOriginal* return rows of the selected fields only.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.impl.MemoryStore;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    /**
     * selectFields is ignored in this stub, and the whole object comes back. The platform's query
     * loads only the listed properties.
     */
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return loadDynamicObjectArray(filters);
    }

    /**
     * Here too selectFields is ignored, and the first whole object that meets the filters is
     * returned.
     */
    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return loadDynamicObject(filters);
    }

    public DynamicObject queryOne(QFilter[] filters) {
        return loadDynamicObject(filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return MemoryStore.query(entityName, filters, null).toArray(new DynamicObject[0]);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        List<DynamicObject> objects = MemoryStore.query(entityName, filters, null);
        return objects.isEmpty() ? null : objects.get(0);
    }

    public DynamicObject loadSingle(Object pk) {
        return loadDynamicObject(new QFilter[]{new QFilter("id", "=", pk)});
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return queryOriginalArray(selectFields, filters, null);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters, String orderBy) {
        return MemoryStore.queryOriginal(entityName, selectFields, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return queryOriginalCollection(selectFields, filters, null);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = MemoryStore.queryOriginal(entityName, selectFields, filters, orderBy);
        DynamicObjectType rowType = rows.isEmpty() ? new DynamicObjectType("PlainObject") : rows.get(0).getDynamicObjectType();
        return new DynamicObjectCollection(rowType, rows);
    }

    /** The selected fields of the object with the given primary key (or of the first that meets the given filters). */
    public DynamicObject queryOriginalOne(String selectFields, Object pkOrFilters) {
        QFilter[] filters = pkOrFilters instanceof QFilter[] ? (QFilter[]) pkOrFilters : new QFilter[]{new QFilter("id", "=", pkOrFilters)};
        DynamicObject[] rows = queryOriginalArray(selectFields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public Object[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            MemoryStore.save(object);
        }
        return objects;
    }

    public Object[] save(DynamicObjectCollection objects) {
        return save(objects.toArray(new DynamicObject[0]));
    }

    public Object saveOne(DynamicObject object) {
        return save(new DynamicObject[]{object})[0];
    }

    public void update(DynamicObject[] objects) {
        save(objects);
    }

    public void updateDatas(DynamicObject[] objects) {
        save(objects);
    }

    public int deleteByFilter(QFilter[] filters) {
        return MemoryStore.delete(entityName, filters);
    }
}
