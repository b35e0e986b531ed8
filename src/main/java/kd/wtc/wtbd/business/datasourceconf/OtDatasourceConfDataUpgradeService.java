/*
 * Moves one preset data-source configuration, the rows of wtbd_dasoconf whose boid is
 * PreDasoConf.PD_1090_S, onto a fixed condition rule, and logs the outcome as a business-upgrade
 * event. Each public method first calls getVersionInfo, which splits the stored versions into the
 * current one and the non-current ones sorted in order. It then calls verifyDefaultUpgradeStatus,
 * which decides from a permission, any earlier event numbered RECORD_EVENT, and the non-current
 * versions whether an upgrade may still run. judeNeedUpgrade only reports that decision,
 * markUnNeedUpgrade saves an event saying no upgrade is needed, and updateOTDataSourceForCustom
 * saves a new version and a HAS_UPGRADE event in one transaction. Later checks find the saved
 * event and stop early.
 */
package kd.wtc.wtbd.business.datasourceconf;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbd.business.bizupgrade.WtcBizUpgradeService;
import kd.wtc.wtbd.common.enums.bizupgrade.BizUpgradeEventStatusEnum;
import kd.wtc.wtbd.common.enums.datasourceconf.DataSourceUpgradeResultEnum;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;
import kd.wtc.wtbs.common.predata.wtbd.PreDasoConf;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 修改加班来源控制引擎条件
 */
public class OtDatasourceConfDataUpgradeService {
    private static final Log LOG = LogFactory.getLog(OtDatasourceConfDataUpgradeService.class);
    /**
     * Target conditions: twenty named conditions T01 to T20 plus conditionExpressStr, which joins
     * them with and/or and brackets. The text is written verbatim into the new version's
     * "conditions" field and later compared with String.equals against stored versions. Any edit
     * to this literal, even whitespace such as the double space before T20, makes versions written
     * earlier stop matching, and they are then counted as user-modified.
     */
    private final String DATA_SOURCE_JSON = "{\"conditionList\":[{\"index\":0,\"name\":\"T01\",\"displayParam\":\"日期属性\",\"param\":\"bucket" +
            ".wtte_buckettime.dateattribute\",\"paramType\":\"string\",\"target\":false,\"operators\":\"==\",\"valueType\":\"2\",\"displayValue\":\"工作日\",\"value\":\"DS-0001\",\"valueDataType\":\"enum\",\"objectId\":\"\",\"objectNumber\":\"\"},{\"index\":1,\"name\":\"T02\",\"displayParam\":\"时段属性\",\"param\":\"bucket.wtte_buckettime.shifttimebucketproperty\",\"paramType\":\"string\",\"target\":false,\"operators\":\"in\",\"valueType\":\"2\",\"displayValue\":\"班次外时段(班次前),班次外时段(班次后)\",\"value\":\"1010_01_S,1040_01_S\",\"valueDataType\":\"enum\",\"objectId\":\"\",\"objectNumber\":\"\"},{\"index\":2,\"name\":\"T03\",\"displayParam\":\"时间对实体.异常状态标识\",\"param\":\"bucket.wtte_buckettime.punchcardtag.id\",\"paramType\":\"dynamicObject\",\"target\":false,\"operators\":\"==\",\"valueType\":\"2\",\"displayValue\":\"正常打卡\",\"value\":\"1295500392737583104\",\"valueDataType\":\"number\",\"objectId\":\"\",\"objectNumber\":\"\"},{\"index\":3,\"name\":\"T04\",\"displayParam\":\"时段属性\",\"param\":\"bucket.wtte_buckettime.shifttimebucketproperty\",\"paramType\":\"string\",\"target\":false,\"operators\":\"==\",\"valueType\":\"2\",\"displayValue\":\"休息时段\",\"value\":\"1030_01_S\",\"valueDataType\":\"enum\",\"objectId\":\"\",\"objectNumber\":\"\"},{\"index\":4,\"name\":\"T05\",\"displayParam\":\"时间对实体.异常状态标识\",\"param\":\"bucket.wtte_buckettime.punchcardtag.id\",\"paramType\":\"dynamicObject\",\"target\":false,\"operators\":\"==\",\"valueType\":\"2\",\"displayValue\":\"正常打卡\",\"value\":\"1295500392737583104\",\"valueDataType\":\"number\",\"objectId\":\"\",\"objectNumber\":\"\"},{\"index\":5,\"name\":\"T06\",\"displayParam\":\"时段属性\",\"param\":\"bucket.wtte_buckettime.shifttimebucketproperty\",\"paramType\":\"string\",\"target\":false,\"operators\":\"==\",\"valueType\":\"2\",\"displayValue\":\"班次内加班时段\",\"value\":\"1020_03_S\",\"valueDataType\":\"enum\",\"objectId\":\"\",\"objectNumber\":\"\"},{\"index\":6,\"name\":\"T07\",\"displayParam\":\"单据标识\",\"param\":\"bucket.wtte_buckettime.attendancebilltag\",\"paramType\":\"string\",\"target\":false,\"operators\":\"==\",\"valueType\":\"2\",\"displayValue\":\"加班单\",\"value\":\"1010_S\",\"valueDataType\":\"enum\",\"objectId\":\"\",\"objectNumber\":\"\"},{\"index\":7,\"name\":\"T08\",\"displayParam\":\"单据标识\",\"param\":\"bucket.wtte_buckettime.attendancebilltag\",\"paramType\":\"string\",\"target\":false,\"operators\":\"==\",\"valueType\":\"2\",\"displayValue\":\"出差单\",\"value\":\"1030_S\",\"valueDataType\":\"enum\",\"objectId\":\"\",\"objectNumber\":\"\"},{\"index\":8,\"name\":\"T09\",\"displayParam\":\"时段属性\",\"param\":\"bucket.wtte_buckettime.shifttimebucketproperty\",\"paramType\":\"string\",\"target\":false,\"operators\":\"in\",\"valueType\":\"2\",\"displayValue\":\"班次外时段(班次前),班次外时段(班次后),休息时段\",\"value\":\"1010_01_S,1040_01_S,1030_01_S\",\"valueDataType\":\"enum\",\"objectId\":\"\",\"objectNumber\":\"\"},{\"index\":9,\"name\":\"T10\",\"displayParam\":\"日期属性\",\"param\":\"bucket.wtte_buckettime.dateattribute\",\"paramType\":\"string\",\"target\":false,\"operators\":\"in\",\"valueType\":\"2\",\"displayValue\":\"休息日,节假日\",\"value\":\"DS-0002,DS-0003\",\"valueDataType\":\"enum\",\"objectId\":\"\",\"objectNumber\":\"\"},{\"index\":10,\"name\":\"T11\",\"displayParam\":\"是否OFF班\",\"param\":\"bucket.wtte_buckettime.off\",\"paramType\":\"boolean\",\"target\":false,\"operators\":\"==\",\"valueType\":\"2\",\"displayValue\":\"是\",\"value\":\"true\",\"valueDataType\":\"boolean\",\"objectId\":\"\",\"objectNumber\":\"\"},{\"index\":11,\"name\":\"T12\",\"displayParam\":\"时间对实体.异常状态标识\",\"param\":\"bucket.wtte_buckettime.punchcardtag.id\",\"paramType\":\"dynamicObject\",\"target\":false,\"operators\":\"==\",\"valueType\":\"2\"," +
            "\"displayValue\":\"正常打卡\",\"value\":\"1295500392737583104\",\"valueDataType\":\"number\",\"objectId\":\"\",\"objectNumber\":\"\"},{\"index\":12,\"name\":\"T13\",\"displayParam\":\"单据标识\",\"param\":\"bucket.wtte_buckettime.attendancebilltag\",\"paramType\":\"string\",\"target\":false,\"operators\":\"==\",\"valueType\":\"2\",\"displayValue\":\"加班单\",\"value\":\"1010_S\",\"valueDataType\":\"enum\",\"objectId\":\"\",\"objectNumber\":\"\"},{\"index\":13,\"name\":\"T14\",\"displayParam\":\"单据标识\",\"param\":\"bucket.wtte_buckettime.attendancebilltag\",\"paramType\":\"string\",\"target\":false,\"operators\":\"==\",\"valueType\":\"2\",\"displayValue\":\"出差单\",\"value\":\"1030_S\",\"valueDataType\":\"enum\",\"objectId\":\"\",\"objectNumber\":\"\"},{\"index\":14,\"name\":\"T15\",\"displayParam\":\"日期属性\",\"param\":\"bucket.wtte_buckettime.dateattribute\",\"paramType\":\"string\",\"target\":false,\"operators\":\"in\",\"valueType\":\"2\",\"displayValue\":\"休息日,节假日\",\"value\":\"DS-0002,DS-0003\",\"valueDataType\":\"enum\",\"objectId\":\"\",\"objectNumber\":\"\"},{\"index\":15,\"name\":\"T16\",\"displayParam\":\"是否OFF班\",\"param\":\"bucket.wtte_buckettime.off\",\"paramType\":\"boolean\",\"target\":false,\"operators\":\"==\",\"valueType\":\"2\",\"displayValue\":\"否\",\"value\":\"false\",\"valueDataType\":\"boolean\",\"objectId\":\"\",\"objectNumber\":\"\"},{\"index\":16,\"name\":\"T17\",\"displayParam\":\"时间对实体.异常状态标识\",\"param\":\"bucket.wtte_buckettime.punchcardtag.id\",\"paramType\":\"dynamicObject\",\"target\":false,\"operators\":\"==\",\"valueType\":\"2\",\"displayValue\":\"正常打卡\",\"value\":\"1295500392737583104\",\"valueDataType\":\"number\",\"objectId\":\"\",\"objectNumber\":\"\"},{\"index\":17,\"name\":\"T18\",\"displayParam\":\"单据标识\",\"param\":\"bucket.wtte_buckettime.attendancebilltag\",\"paramType\":\"string\",\"target\":false,\"operators\":\"==\",\"valueType\":\"2\",\"displayValue\":\"加班单\",\"value\":\"1010_S\",\"valueDataType\":\"enum\",\"objectId\":\"\",\"objectNumber\":\"\"},{\"index\":18,\"name\":\"T19\",\"displayParam\":\"时段属性\",\"param\":\"bucket.wtte_buckettime.shifttimebucketproperty\",\"paramType\":\"string\",\"target\":false,\"operators\":\"==\",\"valueType\":\"2\",\"displayValue\":\"班次内加班时段\",\"value\":\"1020_03_S\",\"valueDataType\":\"enum\",\"objectId\":\"\",\"objectNumber\":\"\"},{\"index\":19,\"name\":\"T20\",\"displayParam\":\"单据标识\",\"param\":\"bucket.wtte_buckettime.attendancebilltag\",\"paramType\":\"string\",\"target\":false,\"operators\":\"==\",\"valueType\":\"2\",\"displayValue\":\"出差单\",\"value\":\"1030_S\",\"valueDataType\":\"enum\",\"objectId\":\"\",\"objectNumber\":\"\"}],\"conditionExpressType\":\"2\",\"conditionExpressList\":[{\"name\":\"T01\",\"logical\":\" and \",\"leftBracket\":\"( \",\"rightBracket\":\"\"},{\"name\":\"T02\",\"logical\":\" and \",\"leftBracket\":\"( ( \",\"rightBracket\":\"\"},{\"name\":\"T03\",\"logical\":\" or \",\"leftBracket\":\"\",\"rightBracket\":\" )\"},{\"name\":\"T04\",\"logical\":\" and \",\"leftBracket\":\"( \",\"rightBracket\":\"\"},{\"name\":\"T05\",\"logical\":\" or \",\"leftBracket\":\"\",\"rightBracket\":\" )\"},{\"name\":\"T06\",\"logical\":\" or \",\"leftBracket\":\"\",\"rightBracket\":\"\"},{\"name\":\"T07\",\"logical\":\" or \",\"leftBracket\":\"\",\"rightBracket\":\"\"},{\"name\":\"T08\",\"logical\":\" and \",\"leftBracket\":\"( \",\"rightBracket\":\"\"},{\"name\":\"T09\",\"logical\":\" or \",\"leftBracket\":\"\",\"rightBracket\":\" ) ) )\"},{\"name\":\"T10\",\"logical\":\" and \",\"leftBracket\":\"( \",\"rightBracket\":\"\"},{\"name\":\"T11\",\"logical\":\" and \",\"leftBracket\":\"\",\"rightBracket\":\"\"},{\"name\":\"T12\",\"logical\":\" or \",\"leftBracket\":\"( \",\"rightBracket\":\"\"},{\"name\":\"T13\",\"logical\":\" or \",\"leftBracket\":\"\",\"rightBracket\":\"\"},{\"name\":\"T14\",\"logical\":\" or \",\"leftBracket\":\"\",\"rightBracket\":\" ) )\"},{\"name\":\"T15\",\"logical\":\" and \",\"leftBracket\":\"( \",\"rightBracket\":\"\"},{\"name\":\"T16\",\"logical\":\" and \",\"leftBracket\":\"\",\"rightBracket\":\"\"},{\"name\":\"T17\",\"logical\":\" or \",\"leftBracket\":\"( \",\"rightBracket\":\"\"},{\"name\":\"T18\",\"logical\":\" or \",\"leftBracket\":\"\",\"rightBracket\":\"\"},{\"name\":\"T19\",\"logical\":\" or \",\"leftBracket\":\"\",\"rightBracket\":\"\"},{\"name\":\"T20\",\"leftBracket\":\"( \",\"rightBracket\":\" ) ) )\",\"logical\":\"\"}],\"conditionExpressStr\":\"( T01 and ( " +
            "( T02 and T03 ) or ( T04 and T05 ) or T06 or T07 or ( T08 and T09 ) ) ) or ( T10 and T11 and ( " +
            "T12 or T13 or T14 ) ) or ( T15 and T16 and ( T17 or T18 or T19 or  T20  ) )\"}";

    /**
     * Business-object id shared by every version row this class reads; getVersionInfo loads all
     * wtbd_dasoconf rows with this boid.
     */
    private static final Long DATA_SOURCE_BO_ID = PreDasoConf.PD_1090_S;


    /**
     * Event number used both when saving events and when verifyDefaultUpgradeStatus looks up an
     * earlier one. Both uses must stay the same, or past results are not found and the upgrade
     * looks pending again.
     */
    private final String RECORD_EVENT = "otDataSource_v1";

    /**
     * 标记为无需升级
     */
    public Tuples.Tuple2<Boolean, DataSourceUpgradeResultEnum> markUnNeedUpgrade() {
        // If there is no current version or no non-current version, it returns (FALSE,
        // NOT_EXIST_DATA) without writing anything. When no rows exist, item2 is null, but the
        // item1 null test short-circuits first.
        Tuples.Tuple2<DynamicObject, List<DynamicObject>> versionInfo = getVersionInfo(DATA_SOURCE_BO_ID);
        if (versionInfo.item1 == null || CollectionUtils.isEmpty(versionInfo.item2)) {
            return new Tuples.Tuple2<>(Boolean.FALSE, DataSourceUpgradeResultEnum.NOT_EXIST_DATA);
        }
        List<DynamicObject> notCurrentVersion = versionInfo.item2;

        // It goes on only when the check returns TRUE: permission held, no earlier event, and
        // exactly one non-current version whose conditions differ from DATA_SOURCE_JSON.
        Tuples.Tuple2<Boolean, DataSourceUpgradeResultEnum> needUpgrade = verifyDefaultUpgradeStatus(notCurrentVersion);
        if (LOG.isInfoEnabled()) {
            LOG.info("OtDatasourceConfDataUpgradeService_markUnNeedUpgrade needUpgrade = {}", JSON.toJSONString(needUpgrade));
        }
        // Returns the check's own tuple, so the caller gets the reason, e.g. PERMISSION_ERROR,
        // SYS_HAS_UPGRADE or USER_HAS_MODIFY.
        if (!needUpgrade.item1) {
            return needUpgrade;
        }
        // Once saved, this UN_NEED_UPGRADE event is found by verifyDefaultUpgradeStatus, so
        // judeNeedUpgrade then returns false and updateOTDataSourceForCustom returns
        // UN_NEED_UPGRADE without writing a version.
        DynamicObject upgradeEvent = getUpgradeEvent(RequestContext.get().getCurrUserId(), BizUpgradeEventStatusEnum.UN_NEED_UPGRADE
                , " ");
        WtcBizUpgradeService service = new WtcBizUpgradeService();
        boolean saveLog = service.saveNewEvent(upgradeEvent);
        // No transaction is opened here, so a failed save is reported by throwing rather than by
        // the return value.
        if (!saveLog) {
            LOG.warn("error in update updateOTDataSource case by save operate log");
            throw new KDBizException("error in update updateOTDataSource case by save operate log");
        }
        // Success pairs TRUE with NOT_EXIST_DATA, the same enum as the no-data case, so callers
        // must tell the two apart by item1.
        return new Tuples.Tuple2<>(Boolean.TRUE, DataSourceUpgradeResultEnum.NOT_EXIST_DATA);
    }


    /**
     * Validates effectDate and runs the same eligibility check as judeNeedUpgrade. It then saves a
     * copy of the current version with the new conditions, starting at effectDate, plus a
     * HAS_UPGRADE event. It returns SUCCESS, or the enum that explains why nothing was written;
     * errors surface as KDBizException.
     */
    public DataSourceUpgradeResultEnum updateOTDataSourceForCustom(Date effectDate) {
        if (effectDate == null) {
            throw new KDBizException(ResManager.loadKDString("请输入生效日期。", "OtDatasourceConfDataUpgradeService_0",
                    "wtc-wtbd-business", new Object[0]));
        }
        Date minEndDate = WTCDateUtils.getMinEndDate();
        Date maxEndDate = WTCDateUtils.getMaxEndDate();
        // Only dates strictly before the min or after the max end date are rejected, so a date
        // equal to either bound passes.
        if (effectDate.compareTo(minEndDate) < 0 || effectDate.compareTo(maxEndDate) > 0) {
            throw new KDBizException(ResManager.loadKDString("请输入1900-01-01到2099-12-31的时间范围。",
                    "OtDatasourceConfDataUpgradeService_2",
                    "wtc-wtbd-business", new Object[0]));
        }
        Tuples.Tuple2<DynamicObject, List<DynamicObject>> versionInfo = getVersionInfo(DATA_SOURCE_BO_ID);
        if (versionInfo.item1 == null || CollectionUtils.isEmpty(versionInfo.item2)) {
            return DataSourceUpgradeResultEnum.NOT_EXIST_DATA;
        }
        List<DynamicObject> notCurrentVersion = versionInfo.item2;
        DynamicObject currentVersion = versionInfo.item1;
        // If the check fails, nothing is written and its reason (permission, earlier event, or
        // modified versions) is returned as is.
        Tuples.Tuple2<Boolean, DataSourceUpgradeResultEnum> needUpgrade = verifyDefaultUpgradeStatus(notCurrentVersion);
        if (!needUpgrade.item1) {
            return needUpgrade.item2;
        }
        // Creates a new instance of the current version's own entity type and copies from the
        // current version with "id" in the excluded set; a freshly generated id is set next, so
        // the save creates a new row instead of targeting the current one.
        DynamicObject newDy = (DynamicObject) currentVersion.getDataEntityType().createInstance();
        HRDynamicObjectUtils.copy(currentVersion, newDy, Sets.newHashSet("id"));
        newDy.set("id", ID.genLongId());
        // The effective start becomes the caller's date; bsled is set to null so no end date is
        // carried over from the copied current version.
        newDy.set("bsed", effectDate);
        newDy.set("bsled", null);
        newDy.set("conditions", DATA_SOURCE_JSON);
        // TX.required gives a transaction that try-with-resources closes. Both catch blocks mark
        // it for rollback, so the new version and the event are kept together or dropped together.
        try (TXHandle tx = TX.required()) {
            try {
                // Saves through the time-history service under entity wtbd_dasoconf with another
                // newly generated id, separate from newDy's id. Success is judged only by the
                // response code string being "200"; any other code throws, and the catch below
                // marks rollback.
                HisResponse<VersionChangeRespData> response = WTCCommonHisService.saveTimeHisModelData(new DynamicObject[]{newDy},
                        "wtbd_dasoconf", ID.genLongId(), true);
                if (!HRStringUtils.equals(response.getCode(), "200")) {
                    // 执行失败事务回滚
                    LOG.warn("error in update updateOTDataSource case by saveTimeHisModelData");
                    throw new KDBizException("error in update updateOTDataSource case by saveTimeHisModelData");
                }
                // 记录结果
                WtcBizUpgradeService service = new WtcBizUpgradeService();
                // The event's remark_tag becomes this map as JSON: the new conditions text, the
                // new version's id, and the effective date formatted as yyyy-MM-dd HH:mm:ss.
                Map<String, Object> mark = Maps.newHashMapWithExpectedSize(2);
                mark.put("new", DATA_SOURCE_JSON);
                mark.put("newHisVersionId", newDy.get("id"));
                mark.put("param", HRDateTimeUtils.format(effectDate, "yyyy-MM-dd HH:mm:ss"));
                // Saved in the same transaction as the version. After commit,
                // verifyDefaultUpgradeStatus returns SYS_HAS_UPGRADE for every later call.
                boolean saveLog = service.saveNewEvent(getUpgradeEvent(RequestContext.get().getCurrUserId(), BizUpgradeEventStatusEnum.HAS_UPGRADE,
                        JSON.toJSONString(mark)));
                if (!saveLog) {
                    LOG.warn("error in update updateOTDataSource case by save operate log");
                    throw new KDBizException("error in update updateOTDataSource case by save operate log");
                }
            } catch (KDBizException kdBizException) {
                // A KDBizException, including the two thrown above, is rethrown unchanged after
                // marking rollback, so its message reaches the caller as is.
                tx.markRollback();
                throw kdBizException;
            } catch (Exception throwable) {
                // Any other exception is wrapped with a localized "update failed" message and
                // keeps the original as its cause.
                tx.markRollback();
                String msg = ResManager.loadKDString("更新数据源失败。", "OtDatasourceConfDataUpgradeService_1",
                        "wtc-wtbd-business", new Object[0]);
                throw new KDBizException(throwable, new ErrorCode("", msg));
            }
        }
        return DataSourceUpgradeResultEnum.SUCCESS;
    }


    /**
     * Read-only query. It is false when there is no data, and otherwise it is the check's flag.
     * Because the check tests permission first, a user without that permission also gets false
     * even when the data would allow an upgrade.
     */
    public boolean judeNeedUpgrade() {
        Tuples.Tuple2<DynamicObject, List<DynamicObject>> versionInfo = getVersionInfo(DATA_SOURCE_BO_ID);
        if (versionInfo.item1 == null || CollectionUtils.isEmpty(versionInfo.item2)) {
            return false;
        }
        List<DynamicObject> notCurrentVersion = versionInfo.item2;
        Tuples.Tuple2<Boolean, DataSourceUpgradeResultEnum> needUpgrade = verifyDefaultUpgradeStatus(notCurrentVersion);
        return needUpgrade.item1;
    }


    /**
     * Builds an unsaved wtbd_bizupgrade record; callers persist it through
     * WtcBizUpgradeService.saveNewEvent. The status code goes into "eventstauts", spelled as the
     * field is named, which is the same field the query in verifyDefaultUpgradeStatus reads.
     */
    private DynamicObject getUpgradeEvent(Long creatorId, BizUpgradeEventStatusEnum statusEnum, String reMark) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_bizupgrade");
        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
        dynamicObject.set("creator_id", creatorId);
        dynamicObject.set("eventstauts", statusEnum.getCode());
        dynamicObject.set("remark_tag", reMark);
        dynamicObject.set("remark", " ");
        dynamicObject.set("number", RECORD_EVENT);
        dynamicObject.set("createtime", new Date());
        return dynamicObject;
    }


    /**
     * Decides eligibility in a fixed order: permission, then an earlier event, then the count and
     * content of the non-current versions. Because permission comes first, a user without it gets
     * PERMISSION_ERROR even if the upgrade was already done. Only the one-version case whose
     * conditions differ from the target, and an empty list, yield TRUE; the reason is then null.
     */
    private Tuples.Tuple2<Boolean, DataSourceUpgradeResultEnum> verifyDefaultUpgradeStatus(List<DynamicObject> notCurrentVersion) {
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        // Checks the current user's permission against app "wtp" and entity "wtp_otplan" with the
        // given fixed permission item id.
        boolean havePerm = permissionService.checkPermission(RequestContext.get().getCurrUserId(), "wtp",
                "wtp_otplan", "47156aff000000ac");
        if (!havePerm) {
            return new Tuples.Tuple2<>(Boolean.FALSE, DataSourceUpgradeResultEnum.PERMISSION_ERROR);
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_bizupgrade");
        // Looks up one event by RECORD_EVENT. A record with any status other than the two below
        // falls through to the version checks, as if no record existed.
        DynamicObject record = serviceHelper.queryOne("eventstauts,creator", new QFilter[]{new QFilter("number", "=", RECORD_EVENT)});
        if (record != null) {
            // 已升级或已标记无需升级时直接返回对应结果
            String eventStatus = record.getString("eventstauts");
            if (BizUpgradeEventStatusEnum.HAS_UPGRADE.getCode().equals(eventStatus)) {
                return new Tuples.Tuple2<>(Boolean.FALSE, DataSourceUpgradeResultEnum.SYS_HAS_UPGRADE);
            }
            if (BizUpgradeEventStatusEnum.UN_NEED_UPGRADE.getCode().equals(eventStatus)) {
                return new Tuples.Tuple2<>(Boolean.FALSE, DataSourceUpgradeResultEnum.UN_NEED_UPGRADE);
            }
        }
        // More than two older versions, e.g. three, means the versions were edited beyond what
        // this upgrade writes, so USER_HAS_MODIFY.
        if (notCurrentVersion.size() > 2) {
            return new Tuples.Tuple2<>(Boolean.FALSE, DataSourceUpgradeResultEnum.USER_HAS_MODIFY);
        }
        // With two, the one at index 1 is the later one after sorting. If it holds the target
        // text, the upgrade already ran; otherwise another edit was made. Neither outcome allows
        // an upgrade.
        if (notCurrentVersion.size() == 2) {
            DynamicObject lastVersion = notCurrentVersion.get(1);
            String lastJson = lastVersion.getString("conditions");
            return DATA_SOURCE_JSON.equals(lastJson) ? new Tuples.Tuple2<>(Boolean.FALSE, DataSourceUpgradeResultEnum.SYS_HAS_UPGRADE) :
                    new Tuples.Tuple2<>(Boolean.FALSE, DataSourceUpgradeResultEnum.USER_HAS_MODIFY);
        }
        // With one older version: a match with the target text means it was already upgraded; any
        // other text means it is still the untouched default, so an upgrade is allowed.
        if (notCurrentVersion.size() == 1) {
            DynamicObject dynamicObject = notCurrentVersion.get(0);
            String lastJson = dynamicObject.getString("conditions");
            return DATA_SOURCE_JSON.equals(lastJson) ? new Tuples.Tuple2<>(Boolean.FALSE, DataSourceUpgradeResultEnum.SYS_HAS_UPGRADE) :
                    new Tuples.Tuple2<>(Boolean.TRUE, null);
        }
        return new Tuples.Tuple2<>(Boolean.TRUE, null);
    }

    /**
     * 获取当前维度的版本信息
     *
     * @param boId 业务对象的数据ID
     */
    private Tuples.Tuple2<DynamicObject, List<DynamicObject>> getVersionInfo(Long boId) {
        // Loads every version row of the given business object, both current and historical.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_dasoconf");
        QFilter boIdFilter = new QFilter("boid", "=", boId);
        DynamicObject[] otDataSourceVersions = serviceHelper.loadDynamicObjectArray(new QFilter[]{boIdFilter});
        // No rows gives (null, null); callers test item1 first, so the null list is never read.
        if (otDataSourceVersions.length == 0) {
            return new Tuples.Tuple2<>(null, null);
        }
        List<DynamicObject> notCurrentVersion = new ArrayList<>(10);
        DynamicObject currentVersion = null;
        // Rows flagged iscurrentversion become item1. If several are flagged, the last in array
        // order wins; if none is, item1 stays null and callers treat that as no data.
        for (DynamicObject dynamicObject : otDataSourceVersions) {
            boolean isCurrentVersion = dynamicObject.getBoolean("iscurrentversion");
            if (isCurrentVersion) {
                currentVersion = dynamicObject;
                continue;
            }
            notCurrentVersion.add(dynamicObject);
        }
        // 按生效日期正序排列，日期相同时按版本号正序排列，生效日期为空视为1900-01-01
        notCurrentVersion.sort((o1, o2) -> {
            Date dateO1 = o1.getDate("bsed");
            Date dateO2 = o2.getDate("bsed");
            String versionO1 = o1.getString("hisversion");
            String versionO2 = o2.getString("hisversion");

            dateO1 = dateO1 == null ? WTCDateUtils.str2Date("1900-01-01", "yyyy-MM-dd") : dateO1;
            dateO2 = dateO2 == null ? WTCDateUtils.str2Date("1900-01-01", "yyyy-MM-dd") : dateO2;
            // Equal dates are broken by the number after "V", compared as integers. For example V9
            // and V10 compare as 9 against 10, so V9 comes first, where a string compare would put
            // V10 first. A suffix that is not a plain integer, e.g. "V1.2", makes Integer.valueOf
            // throw NumberFormatException out of the sort.
            if (dateO1.compareTo(dateO2) == 0 && HRStringUtils.isNotEmpty(versionO1) && HRStringUtils.isNotEmpty(versionO2)
                    && versionO1.startsWith("V") && versionO2.startsWith("V")) {
                return Integer.valueOf(versionO1.substring(1)).compareTo(Integer.valueOf(versionO2.substring(1)));
            }
            // If the dates are equal but either version is empty or lacks the "V" prefix, this
            // returns 0, and List.sort, being stable, keeps those rows in load order.
            return dateO1.compareTo(dateO2);
        });
        // item2 is the sorted list; verifyDefaultUpgradeStatus relies on its last entry being the
        // newest non-current version.
        return new Tuples.Tuple2<>(currentVersion, notCurrentVersion);
    }
}
