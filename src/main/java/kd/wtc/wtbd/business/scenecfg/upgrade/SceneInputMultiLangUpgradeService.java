/*
 * Cleans up the dynamic-property JSON of system-preset scene input parameters for the scene
 * numbers in NUMBER_LIST. Where a property's display name (fDName) equals its field name (fName),
 * the display name is blanked. process calls querySceneInputData with two empty lists, which it
 * fills with the changed scene objects and with one log record per changed input entry. The scenes
 * are saved first. The log rows are written only after that save succeeds, and each row holds the
 * entry's old and new JSON.
 */
package kd.wtc.wtbd.business.scenecfg.upgrade;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;

/**
 * 场景输入参数多语言升级服务：显示名与字段名相同时清空显示名
 */
public class SceneInputMultiLangUpgradeService {

    private static final Log LOG = LogFactory.getLog(SceneInputMultiLangUpgradeService.class);
    /**
     * Helper for the scene entity; it is used both to query the scenes and to save the changed
     * ones.
     */
    private static final HRBaseServiceHelper SCENE_HELPER = new HRBaseServiceHelper("brm_scene");
    /**
     * Helper for the log entity; it creates the empty log objects and saves them.
     */
    private static final HRBaseServiceHelper WTC_SCENEINPUTLOG_HELPER = new HRBaseServiceHelper("wtbd_sceneinputlog");
    /**
     * Scene numbers matched exactly by the IN condition in querySeneInputData; filled once in the
     * static block below, 16 being only the initial capacity.
     */
    private static final List<String> NUMBER_LIST = new ArrayList<>(16);

    static {
        NUMBER_LIST.add("coordination_bd_country");//国家地区
        NUMBER_LIST.add("coordination_hbss_empgroup");
        NUMBER_LIST.add("coordination_hbss_workplace");
        NUMBER_LIST.add("coordination_inte_timezone");//时区
        NUMBER_LIST.add("coordination_wtbd_attendtag");//考勤标签
        NUMBER_LIST.add("coordination_wtbd_workschedule");//班次
        NUMBER_LIST.add("coordination_wtp_attendplan");//考勤制度
        NUMBER_LIST.add("coordination_wtp_attperiod");//考勤期间
        NUMBER_LIST.add("coordination_wtp_cardschedule");//打卡班次
        NUMBER_LIST.add("coordination_wtp_exscheme");
        NUMBER_LIST.add("coordination_wtp_foscheme");
        NUMBER_LIST.add("coordination_wtp_incdecplan");//增减时制度
        NUMBER_LIST.add("coordination_wtp_modeschedule");//排班班次
        NUMBER_LIST.add("coordination_wtp_otplan");//加班制度
        NUMBER_LIST.add("coordination_wtp_qtscheme");
        NUMBER_LIST.add("coordination_wtp_suppleplan");
        NUMBER_LIST.add("coordination_wtp_swshiftscheme");//倒班配置
        NUMBER_LIST.add("coordination_wtp_taplan");//出差制度
        NUMBER_LIST.add("coordination_wtp_vacationplan");//假期制度
        NUMBER_LIST.add("ex_config_limitedcondition");//异常
        NUMBER_LIST.add("ex_config_settingcondition");//异常
        NUMBER_LIST.add("wtc_msgcountrule");
        NUMBER_LIST.add("wtc_scene_ad_v2");
        NUMBER_LIST.add("wtc_scene_attendplan_v2");
        NUMBER_LIST.add("wtc_scene_exception");
        NUMBER_LIST.add("wtc_scene_exception_v2");
        NUMBER_LIST.add("wtc_scene_formula");
        NUMBER_LIST.add("wtc_scene_idp_v2");
        NUMBER_LIST.add("wtc_scene_limitscope");
        NUMBER_LIST.add("wtc_scene_mobilescheme");
        NUMBER_LIST.add("wtc_scene_orgfilter");
        NUMBER_LIST.add("wtc_scene_otp_v2");
        NUMBER_LIST.add("wtc_scene_otp_v3");
        NUMBER_LIST.add("wtc_scene_peoplefilter");
        NUMBER_LIST.add("wtc_scene_quota_v2");
        NUMBER_LIST.add("wtc_scene_swshift");
        NUMBER_LIST.add("wtc_scene_tp_v2");
        NUMBER_LIST.add("wtc_scene_vacation");
        NUMBER_LIST.add("wtc_scene_vacation_v2");
        NUMBER_LIST.add("wtc_wtbd_daterange");
        NUMBER_LIST.add("wtc_wtbd_simpledaterange");
        NUMBER_LIST.add("wtc_wtp_otdaterange");
        NUMBER_LIST.add("wtc_wtte_attcalculate");
        NUMBER_LIST.add("wtc_wtte_pairtime");
        NUMBER_LIST.add("wtp_attendconfig_shiftcondition");
        NUMBER_LIST.add("wtp_otruledatereange");
        NUMBER_LIST.add("wtp_qtgencondition");
        NUMBER_LIST.add("wtp_traveldaterangestd");
        NUMBER_LIST.add("wtp_travelsimpledaterange");
        NUMBER_LIST.add("wtp_vadaterangestd");
        NUMBER_LIST.add("wtp_vasimpledaterange");

        NUMBER_LIST.add("wtc_scene_cul");
        NUMBER_LIST.add("wtc_sense_work_overtime");

        NUMBER_LIST.add("wtc_scene_mobilescheme");
        NUMBER_LIST.add("wtc_scene_attendplan");
        NUMBER_LIST.add("wtc_scene_idp");
        NUMBER_LIST.add("wtc_scene_ad");
        NUMBER_LIST.add("wtc_scene_otp");
        NUMBER_LIST.add("wtc_scene_tp");
    }

    /**
     * Runs the whole cleanup once. It does nothing when no scene needs a change.
     */
    public void process() {
        LOG.info("SceneInputDataMultiLangUpgradeImpl start process...");
        // Both lists are owned here and filled only by querySceneInputData; they start empty on
        // each call.
        List<DynamicObject> logDyList = new ArrayList<>(100);
        List<DynamicObject> needUpdateSceneInputList = new ArrayList<>(20);
        querySceneInputData(logDyList, needUpdateSceneInputList);
        if (WTCCollections.isEmpty(needUpdateSceneInputList)) {
            LOG.info("SceneInputDataMultiLangUpgradeImpl without data need to update ...");
            return;
        }

        try {
            LOG.info("SceneInputDataMultiLangUpgradeImpl start ...");
            // Saves the whole scene objects with their rewritten entries. Any failure is logged
            // and rethrown as KDBizException with an empty code and the cause's message, so the
            // log rows are then never written.
            SCENE_HELPER.updateDatas(needUpdateSceneInputList.toArray(new DynamicObject[0]));
            LOG.info("SceneInputDataMultiLangUpgradeImpl end ...");
        } catch (Exception exception) {
            LOG.warn("SceneInputDataMultiLangUpgradeImpl process  error ...", exception);
            throw new KDBizException(exception, new ErrorCode("", exception.getMessage()));
        }

        if (CollectionUtils.isEmpty(logDyList)) {
            LOG.info("SceneInputDataMultiLangUpgradeImpl.upgrade LogDyList is empty");
            return;
        }

        //写入日志表
        WTC_SCENEINPUTLOG_HELPER.updateDatas(logDyList.toArray(new DynamicObject[0]));
        LOG.info("SceneInputDataMultiLangUpgradeImpl.upgrade t_wtbd_sceneinputlog is success ");

    }


    /**
     * Loads preset scenes whose number is listed and that have preset input parameters of type
     * dynamicObject. It rewrites matching entries in place on the loaded objects and adds each
     * changed scene once to needUpdateSceneInputList and each changed entry to logDyList.
     */
    private void querySceneInputData(List<DynamicObject> logDyList, List<DynamicObject> needUpdateSceneInputList) {

        // All four conditions are combined with AND; the last two test fields of the
        // sceneinputparams entries, not of the scene header.
        QFilter filter = new QFilter("issyspreset", QCP.equals, true);
        filter.and(new QFilter("number", QCP.in, NUMBER_LIST));
        filter.and(new QFilter("sceneinputparams.inputparamstype", QCP.equals, "dynamicObject"));
        filter.and(new QFilter("sceneinputparams.inputissyspreset", QCP.equals, true));

        DynamicObject[] dyArr = SCENE_HELPER.query("id,number,sceneinputparams,sceneinputparams.id," +
                "sceneinputparams.inputdynprop", new QFilter[]{filter});
        if (dyArr == null || dyArr.length == 0) {
            return;
        }
        // One timestamp taken before the loop, so every log row from this run gets the same
        // modifytime.
        Date date = new Date();
        for (DynamicObject dy : dyArr) {
            String number = dy.getString("number");
            DynamicObjectCollection collection = dy.getDynamicObjectCollection("sceneinputparams");
            if (WTCCollections.isEmpty(collection)) {
                continue;
            }
            boolean needUpdateDy = false;
            // Each entry is checked on its own; needUpdate tracks a change in this entry,
            // needUpdateDy a change anywhere in the scene.
            for (DynamicObject sceneInputParam : collection) {
                long entryId = sceneInputParam.getLong("id");
                boolean needUpdate = false;
                String oldInputDynProp = sceneInputParam.getString("inputdynprop");
                // Parses the stored JSON array into value objects; entries whose JSON yields no
                // elements are skipped without a log row.
                List<SceneDynPropVo> sceneDynPropVoList = JSONArray.parseArray(oldInputDynProp, SceneDynPropVo.class);
                if (WTCCollections.isEmpty(sceneDynPropVoList)) {
                    continue;
                }
                // Rebuilt for every element, changed or not, so the new JSON keeps all elements in
                // their order but holds only the four keys written below.
                List<Map<String, String>> mapList = new ArrayList<>(10);
                for (SceneDynPropVo sceneDynPropVo : sceneDynPropVoList) {
                    String fDName = sceneDynPropVo.getfDName();
                    String fName = sceneDynPropVo.getfName();
                    // Example: fName "abc" with fDName "abc" gets fDName "" and marks the entry;
                    // fName "abc" with fDName "xyz" is copied unchanged.
                    if (fName.equals(fDName)) {
                        needUpdate = true;
                        sceneDynPropVo.setfDName("");
                    }
                    Map<String, String> map = new HashMap<>(6);
                    map.put("fDName", sceneDynPropVo.getfDName());
                    map.put("_Type_", sceneDynPropVo.get_Type_());
                    map.put("fName", sceneDynPropVo.getfName());
                    map.put("Name", sceneDynPropVo.getName());
                    mapList.add(map);
                }

                // Only an entry with at least one blanked display name is rewritten and logged;
                // the log row keeps the raw original string next to the new one.
                if (needUpdate) {
                    String newDynProp = JSONArray.toJSONString(mapList);
                    needUpdateDy = true;
                    sceneInputParam.set("inputdynprop", newDynProp);
                    DynamicObject logDy = WTC_SCENEINPUTLOG_HELPER.generateEmptyDynamicObject();
                    logDy.set("number", number);
                    logDy.set("entryid", entryId);
                    logDy.set("oldinputdynprop", oldInputDynProp);
                    logDy.set("newinputdynprop", newDynProp);
                    logDy.set("type", "sceneinput_upgrade");
                    logDy.set("modifytime", date);
                    logDyList.add(logDy);
                }
            }

            // Added once per scene however many of its entries changed.
            if (needUpdateDy) {
                needUpdateSceneInputList.add(dy);
            }
        }

    }


}
