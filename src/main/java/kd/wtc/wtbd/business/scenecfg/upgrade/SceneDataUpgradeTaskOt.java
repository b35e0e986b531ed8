/*
 * Overtime variant of the scene data upgrade. It supplies its own job and schedule ids and pairs
 * three WTC overtime scenes with their HR counterparts.
 */
package kd.wtc.wtbd.business.scenecfg.upgrade;

import java.util.Map;

import kd.wtc.wtbs.common.predata.wtbd.PreDataScene;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 场景数据升级处理(加班)
 */
public class SceneDataUpgradeTaskOt extends SceneDataUpgradeTask {

    @Override
    protected String getJobId() {
        return "3PI0OPQOQAKH";
    }

    @Override
    protected String getScheduleId() {
        return "3PLM0/X+R/JL";
    }

    @Override
    protected Map<Long, Long> getSceneIdMap() {
        // Keys are WTC scene ids and values are HR scene ids, as updateSceneData expects.
        Map<Long, Long> sceneIdMap = Maps.newHashMapWithExpectedSize(3);
        sceneIdMap.put(PreDataScene.WTC_OT_SIMPLETIMERANGE, PreDataScene.HR_OT_SIMPLETIMERANGE);
        sceneIdMap.put(PreDataScene.WTC_OT_CALCULTIMERANGE, PreDataScene.HR_OT_CALCULTIMERANGE);
        sceneIdMap.put(PreDataScene.WTC_OT_LIMITSCOPE, PreDataScene.HR_OT_LIMITSCOPE);
        return sceneIdMap;
    }

    @Override
    protected Map<Long, Map<String, String>> getDiffMatchMap() {
        Map<String, String> diffFieldMap = Maps.newHashMapWithExpectedSize(16);
        diffFieldMap.put("obseq", "jobseq");
        diffFieldMap.put("regulardate", "realregulardate");

        Map<Long, Map<String, String>> diffMatchMap = Maps.newHashMapWithExpectedSize(1);
        // Keyed by HR scene id. Only the limit-scope scene renames fields; for example, HR "obseq"
        // is written to WTC "jobseq". The other two scenes keep their HR field names.
        diffMatchMap.put(PreDataScene.HR_OT_LIMITSCOPE, diffFieldMap);
        return diffMatchMap;
    }

}
