// Stand-in for the host platform's ORM query service, on the in-memory store: the selected
// fields of the entity's objects (one row per entry row when a field lies in an entry) that meet
// the filters, in the given order, at most top rows. A selected base-data field gives its id,
// multi-language text its text in the hinted language, or in the current one without a hint.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.impl.MemoryStore;
import kd.bos.orm.query.QFilter;

public class ORM {
    private final ORMHint hint = new ORMHint();

    public static ORM create() {
        return new ORM();
    }

    public ORMHint hint() {
        return hint;
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy, int top) {
        List<Field> fields = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            fields.add(new Field(field.trim(), new DataType(valueType(entityName, field.trim()))));
        }
        List<Row> rows = new ArrayList<>();
        for (DynamicObject object : MemoryStore.queryOriginal(entityName, selectFields, filters, orderBy,
                hint.getLang() == null ? null : hint.getLang().name())) {
            if (rows.size() == top) {
                break;
            }
            Object[] values = new Object[fields.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = object.get(fields.get(i).getAlias());
            }
            rows.add(new Row(values));
        }
        return new DataSet(new RowMeta(fields), rows);
    }

    /** The class of a selected field's values: Long for a reference, String for multi-language text. */
    private static Class<?> valueType(String entityName, String path) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
        DynamicProperty property = null;
        for (String part : path.split("\\.")) {
            if (property instanceof BasedataProp) {
                type = EntityMetadataCache.getDataEntityType(((BasedataProp) property).getBaseEntityId());
            } else if (property instanceof DynamicCollectionProperty) {
                type = ((DynamicCollectionProperty) property).getItemType();
            }
            property = type.getProperty(part);
            if (property == null) {
                return Object.class;
            }
        }
        Class<?> valueType = property.getPropertyType();
        return valueType == DynamicObject.class ? Long.class : valueType == LocaleString.class ? String.class : valueType;
    }
}
