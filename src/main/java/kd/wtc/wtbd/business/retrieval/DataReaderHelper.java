/*
 * Flattens entity metadata into lookup maps used to build retrieval conditions, keyed by a dotted
 * field path. Each supported field's path maps to a condition type code and to a display name.
 * getPropertyClassMap creates the three result maps under the keys codeMap, nameMap and sourceMap.
 * It then passes each entity type's fields to doGetPropertyClassMap, which recurses into basedata
 * properties to produce nested paths. For a basedata field, the extra ".id" path also records the
 * base entity id in sourceMap.
 */
package kd.wtc.wtbd.business.retrieval;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.wtc.wtbd.common.enums.retrieval.ConditionFieldTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 获取数据帮助类
 */
public class DataReaderHelper {

    /**
     * Keys of the map returned by getPropertyClassMap: CODE_MAP holds path to condition type code,
     * and SOURCE_MAP holds a path ending in ".id" to its base entity id. The display-name map uses
     * the literal key "nameMap".
     */
    public static final String CODE_MAP = "codeMap";
    public static final String SOURCE_MAP = "sourceMap";

    /**
     * 获取字段类别map
     *
     * @param entityTypeMap 字段集合
     * @return 字段类型mapt
     */
    public static Map<String, Map<String,String>> getPropertyClassMap(Map<String, EntityType> entityTypeMap) {
        // The three inner maps are shared by every entity type in the loop, so a path produced by
        // two entity types keeps the value from the one iterated last.
        Map<String, Map<String,String>> dataMap = new HashMap<>(2);
        Map<String, String> propertyClassMap = dataMap.computeIfAbsent(CODE_MAP, codeMap -> new HashMap<>(16));
        Map<String, String> propertyNameMap = dataMap.computeIfAbsent("nameMap", nameMap -> new HashMap<>(16));
        Map<String, String> sourceMap = dataMap.computeIfAbsent(SOURCE_MAP, nameMap -> new HashMap<>(16));
        for (Map.Entry<String,EntityType> entry : entityTypeMap.entrySet()) {
            String key = entry.getKey();
            EntityType entityType = entry.getValue();
            Map<String, IDataEntityProperty> fields = entityType.getFields();
            // Entry types put their map key and display name in front of each field, e.g. key
            // "entryentity" turns field "qty" into path "entryentity.qty"; header fields keep bare
            // names.
            String prefix = entityType instanceof EntryType ? key + "." : "";
            String namePrefix = entityType instanceof EntryType ? entityType.getDisplayName() + "." : "";
            // The unprefixed "id" entry is written again with the same values on every pass, so it
            // is present whenever the input map is non-empty.
            propertyClassMap.put("id", ConditionFieldTypeEnum.TYPE_ID.getCode());
            propertyNameMap.put("id", "FId");
            List<IDataEntityProperty> propertyList = fields.values().stream().collect(Collectors.toList());
            doGetPropertyClassMap(propertyClassMap, propertyNameMap, prefix, propertyList, namePrefix, sourceMap);
        }
        return dataMap;
    }

    /**
     * 递归处理该集合所有的子属性和自己属性
     *
     * @param propertyClassMap 构建结果的类型集合
     * @param propertyNameMap 构建结果的名称集合
     * @param prefix 属性前缀
     * @param properties 属性集合
     * @param namePrefix 属性中文名称前缀
     * @param sourceMap 存储关联字段对应的基础资料的map key : 属性 value :基础资料id
     */
    public static void doGetPropertyClassMap(Map<String, String> propertyClassMap, Map<String, String> propertyNameMap, String prefix,
                                             List<IDataEntityProperty> properties, String namePrefix, Map<String, String> sourceMap) {
        // Properties are checked against the branches in order and the first match wins; a
        // property that matches none of them is left out of all three maps.
        for (IDataEntityProperty property : properties) {
            if (property instanceof MulComboProp) {
                // 多选属性不支持查询
                continue;
            }

            if (property instanceof TimeProp) {
                propertyClassMap.put(prefix + property.getName(), ConditionFieldTypeEnum.TYPE_NUM.getCode());
                propertyNameMap.put(prefix + property.getName(), namePrefix + property.getDisplayName());
            } else if (property instanceof BooleanProp) {
                propertyClassMap.put(prefix + property.getName(), ConditionFieldTypeEnum.TYPE_BOOLEAN.getCode());
                propertyNameMap.put(prefix + property.getName(), namePrefix + property.getDisplayName());
            } else if (property instanceof TextProp || property instanceof AdminDivisionProp) {
                propertyClassMap.put(prefix + property.getName(), ConditionFieldTypeEnum.TYPE_TEXT.getCode());
                propertyNameMap.put(prefix + property.getName(), namePrefix + property.getDisplayName());
            } else if (property instanceof ComboProp) {
                propertyClassMap.put(prefix + property.getName(), ConditionFieldTypeEnum.TYPE_ENUM.getCode());
                propertyNameMap.put(prefix + property.getName(), namePrefix + property.getDisplayName());
            } else if (property instanceof DateTimeProp) {
                propertyClassMap.put(prefix + property.getName(), ConditionFieldTypeEnum.TYPE_DATE.getCode());
                propertyNameMap.put(prefix + property.getName(), namePrefix + property.getDisplayName());
            } else if (property instanceof DecimalProp) {
                // Among decimals, only a property named exactly "boid" is typed as an id; every
                // other decimal is numeric.
                if (WTCStringUtils.equals("boid", property.getName())) {
                    propertyClassMap.put(prefix + property.getName(), ConditionFieldTypeEnum.TYPE_ID.getCode());
                    propertyNameMap.put(prefix + property.getName(), namePrefix + property.getDisplayName());
                } else {
                    propertyClassMap.put(prefix + property.getName(), ConditionFieldTypeEnum.TYPE_NUM.getCode());
                    propertyNameMap.put(prefix + property.getName(), namePrefix + property.getDisplayName());
                }
            } else if (property instanceof BasedataProp) {
                DataEntityPropertyCollection childProperties = ((BasedataProp) property).getDynamicComplexPropertyType().getProperties();
                List<IDataEntityProperty> childPropertieList = childProperties.stream().collect(Collectors.toList());
                String baseEntityId = ((BasedataProp) property).getBaseEntityId();
                // A basedata field yields two keys: the field path typed as an id, and path +
                // ".id", whose codeMap value is the base entity id rather than a type code and is
                // mirrored in sourceMap. For example, field "org" under entry "entryentity" gives
                // "entryentity.org" and "entryentity.org.id".
                propertyClassMap.put(prefix + property.getName(), ConditionFieldTypeEnum.TYPE_ID.getCode());
                propertyNameMap.put(prefix + property.getName(), namePrefix + property.getDisplayName());
                if (WTCCollections.isNotEmpty(childPropertieList)) {
                    // The ".id" display name borrows the alias of the first child property; with
                    // no children, only sourceMap and codeMap get the ".id" key.
                    propertyNameMap.put(prefix + property.getName() + ".id", namePrefix + property.getDisplayName() + "." + childPropertieList.get(0).getAlias());
                }
                sourceMap.put(prefix + property.getName() + ".id", baseEntityId);
                propertyClassMap.put(prefix + property.getName() + ".id", baseEntityId);
                // Recursion descends into the basedata's own properties with both prefixes
                // extended, so nested basedata fields produce paths such as "org.parent.name". A
                // child named "id" that matches a branch above would overwrite the ".id" entry set
                // just before.
                doGetPropertyClassMap(propertyClassMap, propertyNameMap, prefix + property.getName() + ".", childPropertieList, namePrefix + property.getDisplayName() + ".", sourceMap);
            }
        }
    }

}
