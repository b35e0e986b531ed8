/*
 * Resolves platform entity metadata for the retrieval feature. It looks up main entity types by
 * number, walks dotted field paths across basedata and entry properties to the entity that owns
 * the last segment, and reads combo-box value lists from that entity. getDataEntityType(String,
 * String) is the shared path walker: the type-detection and combo helpers call it first and then
 * inspect the entity it returns. Failed lookups either raise a KDBizException with a localized
 * message or, in the combo and type helpers, fall back to an empty map or a default. It also maps
 * condition field types to stored data-type names and checks schedule state for an upgrade job.
 */
package kd.wtc.wtbd.business.retrieval;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.server.ScheduleService;
import kd.wtc.wtbd.common.constants.retrieval.WTCDataTypeEnum;
import kd.wtc.wtbd.common.enums.retrieval.ConditionFieldTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.ImmutableList;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * 取数工具类
 *
 */
public class RetrievalUtil {

    private static final Log LOGGER = LogFactory.getLog(RetrievalUtil.class);

    /**
     * 根据元数据编码获取实体类型
     */
    public static MainEntityType getDataEntityType(String number) {
        // Any exception raised inside the block, including the one thrown for a null result, is
        // caught and replaced by a KDBizException with the same localized not-found message, so
        // callers see one error shape for every lookup failure.
        try {
            MainEntityType mainEntity = EntityMetadataCache.getDataEntityType(number);
            if (mainEntity == null) {
                throw new KDBizException(MessageFormat.format(ResManager.loadKDString("元数据[{0}]不存在。", "RetrievalUtil_0", "wtc-wtbd-business", new Object[0]), number));
            }
            return mainEntity;
        } catch (Exception e) {
            throw new KDBizException(MessageFormat.format(ResManager.loadKDString("元数据[{0}]不存在。", "RetrievalUtil_0", "wtc-wtbd-business", new Object[0]), number));
        }
    }

    /**
     * 获取数据实体对应的属性
     */
    public static DynamicProperty getProperty(MainEntityType mainEntity, String key) {
        // Same pattern as the entity lookup: a missing key or any lookup exception ends in a
        // KDBizException that names the entity's display name and the key.
        try {
            DynamicProperty property = mainEntity.getProperty(key);
            if (property == null) {
                throw new KDBizException(ResManager.loadKDString("元数据[{0}]字段[{1}]不存在。", "RetrievalUtil_1", "wtc-wtbd-business", mainEntity.getDisplayName(), key));
            }
            return property;
        } catch (Exception e) {
            throw new KDBizException(ResManager.loadKDString("元数据[{0}]字段[{1}]不存在。", "RetrievalUtil_1", "wtc-wtbd-business", mainEntity.getDisplayName(), key));
        }
    }


    /**
     * 通过实体和字段，返回匹配字段的数据类型
     *
     * @param entityName 实体编号
     * @param keyPath    key的路径，entity中的path
     * @return DataType
     */
    public static WTCDataTypeEnum getTypePropertyDataTypeByPath(String entityName, String keyPath) {
        // The path walker returns the entity that owns the last path segment; a path that cannot
        // be resolved is treated as numeric.
        MainEntityType entityType = getDataEntityType(entityName, keyPath);
        if (entityType == null) {
            return WTCDataTypeEnum.NUM;
        }
        // The result depends only on the primary key type of the resolved entity, not on the field
        // itself. For keyPath "org.name", where org is a basedata field whose entity has a long
        // key, the answer is NUM; a String key gives TEXT.
        String className = entityType.getPrimaryKey().getPropertyType().getName();
        if (StringUtils.equalsAny(className, Long.class.getName(), "long")) {
            return WTCDataTypeEnum.NUM;
        }
        return WTCDataTypeEnum.TEXT;
    }

    @Deprecated
    public static WTCDataTypeEnum getPkType(long itemId, DynamicObject config) {
        // Finds the fetch-field entry whose fetchitem.id equals itemId. The first match wins, and
        // its field path is then typed against the configured fetch source.
        DynamicObjectCollection fetchfieldEntry = config.getDynamicObjectCollection("fetchfieldentry");
        String key = null;
        for (DynamicObject entry : fetchfieldEntry) {
            long id = entry.getLong("fetchitem.id");
            if (itemId == id) {
                key = entry.getString("field");
                break;
            }
        }
        // With no entry for the item no type can be derived, so null is returned instead of a
        // default.
        if (key == null) {
            return null;
        }
        String sourceMetaname = config.getString("fetchsource.id");
        return getTypePropertyDataTypeByPath(sourceMetaname, key);
    }


    /**
     * 根据字段类型获取数据库存储的dataType
     *
     * @param fieldType 字段类型
     * @return 存储dataType
     */
    public static List<String> getItemTypeList(String fieldType) {
        // Date, number, id and boolean field types each map to a single stored name; any other
        // code maps to both string and enum.
        List<String> typeList;
        if (WTCStringUtils.equals(fieldType, ConditionFieldTypeEnum.TYPE_DATE.getCode())) {
            typeList = ImmutableList.of("date");
        } else if (WTCStringUtils.equals(fieldType, ConditionFieldTypeEnum.TYPE_NUM.getCode())) {
            typeList = ImmutableList.of("number");
        } else if (WTCStringUtils.equals(fieldType, ConditionFieldTypeEnum.TYPE_ID.getCode())) {
            typeList = ImmutableList.of("dynamicObject");
        } else if (WTCStringUtils.equals(fieldType, ConditionFieldTypeEnum.TYPE_BOOLEAN.getCode())) {
            typeList = ImmutableList.of("boolean");
        } else {
            typeList = ImmutableList.of("string", "enum");
        }
        return typeList;
    }

    /**
     * 根据元数据编码和字段获取实体类型
     */
    public static MainEntityType getDataEntityType(String fetchSource, String fieldCode) {
        // Walks fieldCode one segment at a time. Example: ("billA", "org.name"), with org a
        // basedata field on billA, recurses as (orgEntity, "name"), which has one segment and
        // returns orgEntity's type.
        String[] split = fieldCode.split("\\.");
        // Only a code made solely of dots, such as ".", splits to an empty array, and it yields
        // null.
        if (split.length == 0) {
            return null;
        }
        // With one segment left, fetchSource itself owns the field. This call goes through the
        // wrapper, so an unknown entity raises KDBizException.
        if (split.length == 1) {
            return getDataEntityType(fetchSource);
        }
        // Paths with more than one segment read the cache directly, without the not-found wrapper.
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(fetchSource);
        Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
        // Drops the first segment, leaving the rest of the path for the recursive call.
        fieldCode = fieldCode.substring(fieldCode.indexOf('.') + 1);
        DynamicProperty property = dataEntityType.getProperty(split[0]);
        IDataEntityProperty iDataEntityProperty = allFields.get(split[0]);
        // A basedata field moves the walk to the entity it references.
        if (property instanceof BasedataProp) {
            return getDataEntityType(((BasedataProp) property).getBaseEntityId(), fieldCode);
        } else if (property instanceof EntryProp) {
            return getDataEntityType(fetchSource, fieldCode);
        } else if (iDataEntityProperty instanceof BasedataProp) {
            return getDataEntityType(((BasedataProp) iDataEntityProperty).getBaseEntityId(), fieldCode);
        } else {
            return null;
        }
    }

    /**
     * 获取单据对应的下拉框mapItems
     *
     * @param fetchSource fetchSource
     * @param fieldCode   fieldCode
     * @return key：value,value:locale
     */
    public static Map<String, LocaleString> getComboItemLocaleMap(String fetchSource, String fieldCode) {
        // Returns each combo value mapped to its LocaleString. The map is empty when the path
        // cannot be resolved or the combo has no items.
        Map<String, LocaleString> comboItemMap = new HashMap<>(16);
        MainEntityType entityType = getDataEntityType(fetchSource, fieldCode);
        if (entityType == null) {
            return comboItemMap;
        }
        // The last path segment must name a combo property on the resolved entity, because it is
        // cast directly to ComboProp.
        DynamicProperty property = entityType.getProperty(fieldCode.substring(fieldCode.lastIndexOf('.') + 1));
        ComboProp fieldValueCombo = (ComboProp) property;
        List<ValueMapItem> comboItems = fieldValueCombo.getComboItems();
        if (WTCCollections.isEmpty(comboItems)) {
            return comboItemMap;
        }
        // If two items share a value, the later item's name is kept.
        for (ValueMapItem item : comboItems) {
            String value = item.getValue();
            LocaleString name = item.getName();
            comboItemMap.put(value, name);
        }
        return comboItemMap;
    }

    /**
     * 获取单据对应的下拉框mapItems
     *
     * @param fetchSource fetchSource
     * @param fieldCode   fieldCode
     * @param langTag     语言标记
     * @return key：value
     */
    public static Map<String, String> getComboItemMap(String fetchSource, String fieldCode, String langTag) {
        // Works like the LocaleString variant, but each name is reduced to its text for langTag,
        // and a missing or non-combo field yields an empty map.
        Map<String, String> comboItemMap = new HashMap<>(16);
        MainEntityType entityType = getDataEntityType(fetchSource, fieldCode);
        if (entityType == null) {
            return comboItemMap;
        }
        Map<String, IDataEntityProperty> propertyMap = entityType.getAllFields();
        if (WTCCollections.isEmpty(propertyMap)) {
            return comboItemMap;
        }
        IDataEntityProperty iDataEntityProperty = propertyMap.get(fieldCode.substring(fieldCode.lastIndexOf('.') + 1));
        // instanceof is false for null, so a field that is not found also returns the empty map
        // here.
        if (!(iDataEntityProperty instanceof ComboProp)) {
            return comboItemMap;
        }
        ComboProp fieldValueCombo = (ComboProp) iDataEntityProperty;
        if (fieldValueCombo == null) {
            return comboItemMap;
        }
        List<ValueMapItem> comboItems = fieldValueCombo.getComboItems();
        if (WTCCollections.isEmpty(comboItems)) {
            return comboItemMap;
        }
        for (ValueMapItem item : comboItems) {
            String value = item.getValue();
            LocaleString name = item.getName();
            comboItemMap.put(value, name.get(langTag));
        }
        return comboItemMap;
    }

    /**
     * 根据实体编码，字段编码,获取单据对应的下拉框mapItems;支持分录
     *
     * @param fetchSource 实体编码
     * @param fieldCode   字段编码
     * @param langTag     语言标记
     * @return key：value
     */
    public static Map<String, String> getComboItemMapByField(String fetchSource, String fieldCode, String langTag) {
        Map<String, String> comboItemMap = new HashMap<>(16);
        // Unlike the other combo helpers, fieldCode is not treated as a path: it is looked up
        // as-is in the all-fields map of fetchSource.
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(fetchSource);
        if (entityType == null) {
            return comboItemMap;
        }
        Map<String, IDataEntityProperty> propertyMap = entityType.getAllFields();
        if (WTCCollections.isEmpty(propertyMap)) {
            return comboItemMap;
        }
        // A key that is present must be a combo property, since the value is cast directly; an
        // absent key returns the empty map.
        ComboProp fieldValueCombo = (ComboProp) propertyMap.get(fieldCode);
        if (fieldValueCombo == null) {
            return comboItemMap;
        }
        List<ValueMapItem> comboItems = fieldValueCombo.getComboItems();
        if (WTCCollections.isEmpty(comboItems)) {
            return comboItemMap;
        }
        for (ValueMapItem item : comboItems) {
            String value = item.getValue();
            LocaleString name = item.getName();
            comboItemMap.put(value, name.get(langTag));
        }
        return comboItemMap;
    }

    /** 是否完成升级任务 */
    public static boolean isUpgradeFinished(String scheduleId, String jobId){
        // The upgrade counts as finished only when the schedule plan scheduleId no longer exists
        // while the job jobId still exists; every other combination returns false.
        boolean existSchedulePlan = ScheduleService.getInstance().getObjectFactory().getScheduleDao()
                .existed(scheduleId);
        boolean existSJobPlan = ScheduleService.getInstance().getObjectFactory().getJobDao().isExist(jobId);
        return !existSchedulePlan && existSJobPlan;
    }
}
