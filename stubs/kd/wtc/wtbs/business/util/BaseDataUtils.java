// Stand-in for the sibling module's base-data helper: whether stored objects of other entities
// refer to the given base data, found by their base-data fields (in entries too).
package kd.wtc.wtbs.business.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.impl.MemoryStore;
import kd.bos.orm.query.QFilter;

public class BaseDataUtils {
    private BaseDataUtils() {
    }

    /** The referenced ids among the given ones, each with the first object that refers to it. */
    public static Map<Object, BaseDataCheckRefrenceResult> existReferences(String entityNumber, Object[] ids) {
        Map<Object, BaseDataCheckRefrenceResult> result = new HashMap<>();
        for (String entity : MemoryStore.entities()) {
            if (entity.equals(entityNumber) || !EntityMetadataCache.exists(entity)) {
                continue;
            }
            List<String> paths = new ArrayList<>();
            referencePaths(EntityMetadataCache.getDataEntityType(entity), "", entityNumber, paths);
            for (DynamicObject object : MemoryStore.query(entity, null, null)) {
                for (String path : paths) {
                    for (Object refId : QFilter.values(object, path)) {
                        Arrays.stream(ids).filter(id -> refId != null && QFilter.compare(refId, id) == 0)
                                .forEach(id -> result.putIfAbsent(id, new BaseDataCheckRefrenceResult(entity, object.getPkValue())));
                    }
                }
            }
        }
        return result;
    }

    private static void referencePaths(DynamicObjectType type, String prefix, String entityNumber, List<String> paths) {
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof BasedataProp && entityNumber.equals(((BasedataProp) property).getBaseEntityId())) {
                paths.add(prefix + property.getName());
            } else if (property instanceof DynamicCollectionProperty) {
                referencePaths(((DynamicCollectionProperty) property).getItemType(), prefix + property.getName() + ".", entityNumber, paths);
            }
        }
    }
}
