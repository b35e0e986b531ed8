/*
 * Copies field display names from HR scene records into the paired WTC scene rule records and
 * saves the WTC side. updateSceneData loads both sides by the id pairs it receives and reads each
 * HR scene's input-parameter entries. It turns their JSON property lists into a map from field
 * name to display name, renaming HR field names to WTC names through the per-scene diff map. It
 * then rewrites the fDName key inside the JSON of each WTC entry whose field has a display name.
 * All loaded WTC records are saved in one update at the end.
 */
package kd.wtc.wtbd.business.scenecfg.upgrade;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class SceneDataUpgradeService {
    private static final Log LOG = LogFactory.getLog(SceneDataUpgradeService.class);
    /**
     * Name and fDName are keys inside each parsed property map, and dynprop is the WTC entry
     * column that holds the JSON text.
     */
    private static final String FIELDNUMBER = "Name";
    private static final String FIELDDISNAME = "fDName";
    private static final String FIELDPROP = "dynprop";

    public static void updateSceneData(Map<Long, Long> sceneIdMap, Map<Long, Map<String, String>> diffMatchMap) {
        LOG.info("SceneDataUpgradeService updateSceneData start");
        // Keys of sceneIdMap are WTC scene ids, and the values are the HR scene ids paired with
        // them.
        if (sceneIdMap == null || sceneIdMap.size() == 0) {
            LOG.info("SceneDataUpgradeService updateSceneData sceneIdMap no data");
            return;
        }

        //查询迁移处理的数据
        DynamicObject[] wtcSceneInfos = getWTCSceneInfo(Lists.newArrayList(sceneIdMap.keySet()));
        DynamicObject[] hrSceneInfos = getHRSceneInfo(Lists.newArrayList(sceneIdMap.values()));
        // If either side returns no record, the run stops before anything is saved.
        if (wtcSceneInfos.length == 0 || hrSceneInfos.length == 0) {
            LOG.info("SceneDataUpgradeService updateSceneData query no scene data,wtcSceneInfos.size:{},hrSceneInfos.size:{}",
                    wtcSceneInfos.length, hrSceneInfos.length);
            return;
        }
        //封装查询出来的数据
        Map<Long, DynamicObject> wtcSceneMap = Arrays.stream(wtcSceneInfos).collect(Collectors.toMap(item -> item.getLong("id"), Function.identity()));
        Map<Long, DynamicObjectCollection> hrSceneEntryMap = Arrays.stream(hrSceneInfos).collect(Collectors.toMap(item -> item.getLong("id"), item -> item.getDynamicObjectCollection("sceneinputparams")));

        // Edits go to the same DynamicObject instances held in wtcSceneInfos, which is why the
        // single update below saves them.
        for (Map.Entry<Long, DynamicObject> wtcSceneEntry : wtcSceneMap.entrySet()) {
            Long wtcSceneId = wtcSceneEntry.getKey();
            Long hrSceneId = sceneIdMap.get(wtcSceneId);
            if (hrSceneId == null) {
                LOG.info("SceneDataUpgradeService no hr scene data, wtcSceneId:{},hrSceneId:{}", wtcSceneId, hrSceneId);
                continue;
            }

            DynamicObjectCollection hrSceneEntry = hrSceneEntryMap.get(hrSceneId);
            if (CollectionUtils.isEmpty(hrSceneEntry)) {
                LOG.info("SceneDataUpgradeService no hr scene entry data, wtcSceneId:{},hrSceneId:{}", wtcSceneId, hrSceneId);
                continue;
            }

            // diffMatchMap must be non-null, and it is keyed by HR scene id. A missing entry
            // yields null, which convertDisplayNameMap treats as no renames.
            Map<String, String> sceneDiffMatchMap = diffMatchMap.get(hrSceneId);
            Map<String, String> fieldDisplayNameMap = convertDisplayNameMap(hrSceneEntry, sceneDiffMatchMap);
            updateWTCFieldDisplayName(wtcSceneEntry.getValue(), fieldDisplayNameMap);
        }

        //保存处理的数据
        HRBaseServiceHelper.create("wtbd_scenerulecfg").update(wtcSceneInfos);
        LOG.info("SceneDataUpgradeService updateSceneData end");

    }

    /**
     * 更新wtc中的fieldDisplayName数据
     *
     * @param wtcScene            wtc数据
     * @param fieldDisplayNameMap hr中的内容
     */
    private static void updateWTCFieldDisplayName(DynamicObject wtcScene, Map<String, String> fieldDisplayNameMap) {
        DynamicObjectCollection wtcSceneEntry = wtcScene.getDynamicObjectCollection("entryentity");
        wtcSceneEntry.forEach(entry -> {
            String dynProp = entry.getString(FIELDPROP);
            // Entries with an empty dynprop are left untouched.
            if (HRStringUtils.isNotEmpty(dynProp)) {
                List<Map<String, String>> dynPropList = SerializationUtils.fromJsonStringToList(dynProp, Map.class);
                dynPropList.forEach(item -> {
                    String fieldName = item.get(FIELDNUMBER);
                    if (fieldDisplayNameMap != null && fieldDisplayNameMap.size() > 0) {
                        String displayName = fieldDisplayNameMap.get(fieldName);
                        // Fields without a non-empty display name keep their existing fDName. For
                        // example, item {"Name":"jobseq","fDName":"Old"} with the map entry
                        // jobseq→"Job sequence" ends with fDName "Job sequence".
                        if (HRStringUtils.isNotEmpty(displayName)) {
                            item.put(FIELDDISNAME, displayName);
                        }
                    }
                });
                // The JSON is written back even when no item changed.
                entry.set(FIELDPROP, SerializationUtils.toJsonString(dynPropList));
            }
        });
    }

    /**
     * 封装map<字段编码,字段显示名>
     *
     * @param hrSceneEntry     hr场景输入参数分录
     * @param sceneDiffMatchMap hr字段与wtc字段的对应关系A字段=B字段
     * @return fieldDisplayNameMap
     */
    private static Map<String, String> convertDisplayNameMap(DynamicObjectCollection hrSceneEntry, Map<String, String> sceneDiffMatchMap) {
        Map<String, String> fieldDisplayNameMap = Maps.newHashMapWithExpectedSize(16);
        hrSceneEntry.forEach(entry -> {
            String inputDynProp = entry.getString("inputdynprop");
            if (HRStringUtils.isNotEmpty(inputDynProp)) {
                List<Map<String, String>> dynPropList = SerializationUtils.fromJsonStringToList(inputDynProp, Map.class);
                dynPropList.forEach(item -> {
                    String fieldName = item.get(FIELDNUMBER);
                    String displayName = item.get(FIELDDISNAME);
                    // Falls back to fName when fDName is missing or empty.
                    if (HRStringUtils.isEmpty(displayName)) {
                        displayName = item.get("fName");
                    }
                    if (sceneDiffMatchMap != null && sceneDiffMatchMap.size() > 0) {
                        String wtcFieldName = sceneDiffMatchMap.get(fieldName);
                        if (HRStringUtils.isNotEmpty(wtcFieldName)) {
                            // For example, HR field "obseq" with the diff entry obseq→jobseq is
                            // stored under "jobseq". Fields without an entry keep their HR name.
                            fieldName = wtcFieldName;
                        }
                    }
                    // A later item with the same field name overwrites an earlier one. An empty
                    // display name can still be stored here, and updateWTCFieldDisplayName then
                    // ignores it.
                    fieldDisplayNameMap.put(fieldName, displayName);
                });
            }
        });
        return fieldDisplayNameMap;
    }

    /**
     * 获取wtc的场景对象
     *
     * @param wtcSceneIds 场景主键
     * @return wtc数据
     */
    private static DynamicObject[] getWTCSceneInfo(List<Long> wtcSceneIds) {
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("wtbd_scenerulecfg");
        QFilter qFilter = new QFilter("id", "in", wtcSceneIds);
        // Loads whole records, including the entry collections that updateSceneData reads
        // afterward.
        return serviceHelper.loadDynamicObjectArray(qFilter.toArray());
    }

    /**
     * 获取hr的场景对象
     *
     * @param hrSceneIds hr主键
     * @return hr数据
     */
    private static DynamicObject[] getHRSceneInfo(List<Long> hrSceneIds) {
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("brm_scene");
        QFilter qFilter = new QFilter("id", "in", hrSceneIds);
        return serviceHelper.loadDynamicObjectArray(qFilter.toArray());
    }
}
