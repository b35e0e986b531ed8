/*
 * Decides, for a batch of rule-condition retrieval objects, whether each one's application
 * conditions are met. matchRuleCondition first calls retrieval, which fills each object's
 * parameter values or ready-made results in three ways. Config conditions are gathered into match
 * dimensions and fetched in one batch through RetrievalRuleMatchService. Standard conditions use a
 * supplied function, and custom ones use an overtime-bill extension plugin. The second pass turns
 * each value into a boolean with a type-specific function and combines the booleans through the
 * access's condition expression into setMatchResult. Both passes skip objects whose
 * isNeedExecuteMatch is false, which lack an AccessDto, or whose condition list is empty.
 */
package kd.wtc.wtbd.business.rulecondition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtbs.business.limitcond.OnLimitConditionEvent;
import kd.sdk.wtc.wtbs.business.limitcond.OnLimitConditionExpPlugin;
import kd.wtc.wtbd.business.retrieval.service.RetrievalRuleMatchDimension;
import kd.wtc.wtbd.business.retrieval.service.RetrievalRuleMatchService;
import kd.wtc.wtbd.business.retrieval.service.RetrievalRuleMatchType;
import kd.wtc.wtbd.business.retrieval.service.RetrievalService;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.rulecondition.IRuleConditionMatchService;
import kd.wtc.wtbs.business.rulecondition.RuleConditionResultMatchService;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.rulecondition.RuleConditionStandardRetrieval;
import kd.wtc.wtbs.business.rulecondition.ThreeFunction;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionCommonService;
import kd.wtc.wtbs.business.util.ext.ConditionDtoExtBridge;
import kd.wtc.wtbs.business.util.ext.LimitConditionExpBundle;
import kd.wtc.wtbs.business.util.ext.PreLimitConditionQueryHelper;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.retrieval.RetrievalTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 规则应用条件-匹配实现
 */
public class RuleConditionMatchService implements IRuleConditionMatchService {

    private static final Log LOG = LogFactory.getLog(RuleConditionMatchService.class);

    /**
     * Preset extension bundles keyed by bill business type name; the static block puts only the OT
     * entry, and otCustomRetrieval falls back to it when a retrieval carries no bundle of its own.
     */
    private static final Map<String, Object> EXTPLUGINMAP = Maps.newHashMapWithExpectedSize(1);

    static {
        // 创建加班单的扩展插件代理
        WTCPluginProxy<OnLimitConditionExpPlugin> pluginProxy = WTCPluginProxyFactory.create(OnLimitConditionExpPlugin.class, "kd.sdk.wtc.wtbs.business.limitcond.OnLimitConditionExpPlugin");
        // The bundle is built with a null attendance file id; otCustomRetrieval builds a new
        // bundle with the retrieval's own id rather than passing this shared one on.
        LimitConditionExpBundle dataBundle = new LimitConditionExpBundle(UnifyBillEnum.OT.name(), pluginProxy, null);
        EXTPLUGINMAP.put(UnifyBillEnum.OT.name(), dataBundle);
    }

    @Override
    public void matchRuleCondition(List<RuleConditionRetrieval> retrievals) {
        // Retrieval must run first, because it fills the param value and param result maps that
        // the matching loop below reads.
        LOG.info("RuleConditionMatchService.matchRuleCondition begin");

        // 批量取数
        retrieval(retrievals);

        // 执行单元匹配
        for (RuleConditionRetrieval retrieval : retrievals) {
            if (!retrieval.isNeedExecuteMatch()) {
                // 时间范围未匹配直接跳过
                continue;
            }

            AccessDto accessDto = retrieval.getAccessDto();
            if (accessDto != null) {
                List<ConditionDto> conditionList = accessDto.getConditionList();
                if (WTCCollections.isEmpty(conditionList)) {
                    continue;
                }

                // Keyed by condition name and handed, with the condition expression string, to
                // getMatchResult.
                Map<String, Boolean> matchResultMap = Maps.newHashMapWithExpectedSize(conditionList.size());
                // 获取条件单元批量取值
                Map<String, Boolean> paramResultMap = retrieval.getParamResultMap();
                Map<String, Object> paramValueMap = retrieval.getParamValueMap();
                for (ConditionDto conditionDto : conditionList) {
                    String paramKey = conditionDto.getParam();
                    String paramType = conditionDto.getParamType();
                    String retrievalWay = conditionDto.getRetrievalWay();
                    String name = conditionDto.getName();

                    // 判断批量取值的结果
                    Boolean result = paramResultMap
                            .get(RuleConditionCommonService.getConditionParamUniqueKey(conditionDto));
                    // A CUSTOM condition never reaches the value functions: its stored result is
                    // taken even when none was stored, in which case null is put under its name.
                    // Any other condition with a stored result, such as the true written by
                    // standardRetrieval when it has no function, is also taken as is.
                    if (RetrievalTypeEnum.CUSTOM.getValue().equals(retrievalWay) || result != null) {
                        // 批量接口中已处理数据
                        matchResultMap.put(name, result);
                        continue;
                    }

                    // Otherwise the param type picks a match function, which gets the condition,
                    // its retrieved value and the result map to write into.
                    ThreeFunction<ConditionDto, Object, Map<String, Boolean>> func = RuleConditionResultMatchService
                            .getParamMatchFunc(paramType);
                    if (func != null) {
                        Object value = paramValueMap.get(paramKey);
                        func.apply(conditionDto, value, matchResultMap);
                    } else {
                        // A param type with no match function counts as matched, so it cannot fail
                        // the expression.
                        matchResultMap.put(name, true);
                    }
                }

                // The per-condition outcomes are combined through the access's condition
                // expression string into the one result for this retrieval.
                boolean matchResult = RuleConditionResultMatchService
                        .getMatchResult(accessDto.getConditionExpressStr(), matchResultMap);
                retrieval.setMatchResult(matchResult);

            }
        }


    }


    /**
     * 取值
     */
    private void retrieval(List<RuleConditionRetrieval> retrievals) {
        // Unique codes of every config condition across the whole batch, held in one set so each
        // code is requested once.
        Set<String> uniqueCodes = Sets.newHashSetWithExpectedSize(retrievals.size());
        // Retrievals with at least one config condition, each added once; they become the batch
        // match dimensions.
        List<RuleConditionRetrieval> retrievalList = new ArrayList<>(retrievals.size());
        // Counts the retrievals in retrievalList that have no dimension key, so that many ids can
        // be generated in one call later.
        int genDimensionKeyLen = 0;
        for (RuleConditionRetrieval retrieval : retrievals) {

            if (!retrieval.isNeedExecuteMatch()) {
                // 时间范围没匹配上就不需要去取数
                continue;
            }
            // Makes sure a retrieval is added to retrievalList and counted only on its first
            // config condition.
            boolean buildMatchDimension = true;
            // 获取标准取值方法

            List<RuleConditionStandardRetrieval> standardRetrievals = retrieval.getStandardRetrievals();
            // Indexes the standard retrieval functions by condition param key; on a duplicate key
            // the later one wins.
            Map<String, RuleConditionStandardRetrieval> standardRetrievalMap = standardRetrievals.stream()
                    .collect(Collectors.toMap(RuleConditionStandardRetrieval::getConditionParamKey, Function.identity(),
                            (o1, o2) -> o2));

            AccessDto accessDto = retrieval.getAccessDto();
            if (accessDto != null) {
                List<ConditionDto> conditionList = accessDto.getConditionList();
                if (WTCCollections.isEmpty(conditionList)) {
                    continue;
                }

                for (ConditionDto conditionDto : conditionList) {
                    RuleConditionStandardRetrieval standardRetrieval = standardRetrievalMap.get(conditionDto.getParam());

                    String retrievalWay = conditionDto.getRetrievalWay();
                    if (RetrievalTypeEnum.CONFIG.getValue().equals(retrievalWay)) {

                        if (buildMatchDimension) {
                            retrievalList.add(retrieval);
                            if (HRStringUtils.isEmpty(retrieval.getDimensionKey())) {
                                genDimensionKeyLen++;
                            }
                            buildMatchDimension = false;
                        }
                        String uniqueCode = conditionDto.getUniqueCode();
                        uniqueCodes.add(uniqueCode);
                    } else {
                        // For a non-config condition, the custom path is used when no standard
                        // function matches its param or when it is marked CUSTOM; otherwise the
                        // standard function supplies the value.
                        if (standardRetrieval == null || RetrievalTypeEnum.CUSTOM.getValue().equals(retrievalWay)) {
                            customRetrieval(retrieval, conditionDto);
                        } else {
                            standardRetrieval(retrieval, conditionDto, standardRetrieval);
                        }
                    }
                }
            }
        }

        // Dimension keys are filled in here for retrievals lacking them, before configRetrieval
        // maps the batch results back by those keys.
        List<RetrievalRuleMatchDimension> matchDimensions = buildMatchDimensionList(retrievalList, genDimensionKeyLen);
        LOG.info("RuleConditionMatchService.retrieval，uniqueCodes.size:{},matchDimensions.size()", uniqueCodes.size(),
                matchDimensions.size());
        // The full list is passed, not retrievalList; configRetrieval skips any retrieval whose
        // key has no matching dimension.
        configRetrieval(retrievals, matchDimensions, uniqueCodes);

    }


    private void configRetrieval(List<RuleConditionRetrieval> retrievals,
                                 List<RetrievalRuleMatchDimension> matchDimensions, Set<String> uniqueCodes) {
        LOG.info("RuleConditionMatchService.configRetrieval begin");
        // With no dimensions, no batch query runs and no config values are stored.
        if (WTCCollections.isNotEmpty(matchDimensions)) {
            // 执行配置取值
            RetrievalService<RetrievalRuleMatchDimension> retrievalService = new RetrievalRuleMatchService();
            // Dimensions and unique codes are registered before retrievalData runs; the same
            // dimension objects are then read below for their values.
            retrievalService.addRetrievalDimension(matchDimensions);
            retrievalService.addRetrievalUnicode(uniqueCodes);
            retrievalService.retrievalData();

            // Results are found again by dimension key; on a duplicate key the later dimension
            // wins.
            Map<String, RetrievalRuleMatchDimension> dimensionResultMap = matchDimensions.stream().collect(
                    Collectors.toMap(RetrievalRuleMatchDimension::getDimensionKey, Function.identity(), (o1, o2) -> o2));

            for (RuleConditionRetrieval retrieval : retrievals) {
                String dimensionKey = retrieval.getDimensionKey();
                RetrievalRuleMatchDimension matchDimension = dimensionResultMap.get(dimensionKey);

                AccessDto accessDto = retrieval.getAccessDto();
                if (accessDto == null || matchDimension == null) {
                    continue;
                }
                List<ConditionDto> conditionList = accessDto.getConditionList();
                if (WTCCollections.isEmpty(conditionList)) {
                    continue;
                }
                for (ConditionDto conditionDto : conditionList) {

                    String retrievalWay = conditionDto.getRetrievalWay();
                    if (RetrievalTypeEnum.CONFIG.getValue().equals(retrievalWay)) {
                        String uniqueCode = conditionDto.getUniqueCode();
                        // A found value goes into the param value map for the type-specific match.
                        // Without one, a null result is stored under the param key instead.
                        if (matchDimension.isValueExist(uniqueCode)) {
                            Object val = matchDimension.getValue(uniqueCode);
                            LOG.debug("RuleConditionMatchService.configRetrieval,参数：{}，参数标识：{}，取数结果：{}", new Object[] {
                                    conditionDto.getDisplayParam(), conditionDto.getParam(), val});
                            retrieval.addParamValue(conditionDto.getParam(), val);
                        } else {
                            LOG.debug("RuleConditionMatchService.configRetrieval,参数：{}没有取到数据，默认结果为true",conditionDto.getParam());
                            retrieval.addParamResult(conditionDto.getParam(), null);
                        }
                    }
                }
            }
        }
    }


    private void standardRetrieval(RuleConditionRetrieval retrieval, ConditionDto conditionDto,
                                   RuleConditionStandardRetrieval standardRetrieval) {
        // The function is applied to its own retrieval object, and the output is stored as the
        // param value.
        if (standardRetrieval != null) {
            LOG.debug("RuleConditionMatchService.standardRetrieval standardRetrieval is not null");
            Function<Object, Object> retrievalFunc = standardRetrieval.getRetrievalFunc();
            if (retrievalFunc != null) {
                Object value = retrievalFunc.apply(standardRetrieval.getRetrievalObj());
                retrieval.addParamValue(conditionDto.getParam(), value);
                LOG.debug("RuleConditionMatchService.standardRetrieval,paramName:{},paramKey:{},paramValue:{}",
                        conditionDto.getDisplayParam(), conditionDto.getName(), value);
                return;
            }
        }
        // With no function, a true result is stored under the condition's unique key, and
        // matchRuleCondition then records the condition as matched.
        LOG.debug("RuleConditionMatchService.standardRetrieval standardRetrieval is null");
        retrieval.addParamResult(RuleConditionCommonService.getConditionParamUniqueKey(conditionDto), true);
    }

    private void customRetrieval(RuleConditionRetrieval retrieval, ConditionDto conditionDto) {
        LOG.debug("RuleConditionMatchService.customRetrieval begin");
        // Only overtime bills have a custom path; for any other bill type nothing is stored here.
        if(UnifyBillEnum.OT.name().equals(retrieval.getBillBusType())){
            otCustomRetrieval(retrieval,conditionDto);
        }

    }

    private void otCustomRetrieval(RuleConditionRetrieval retrieval, ConditionDto conditionDto) {
        // Defaults to true, so the condition matches when there is no bundle, no plugin or no
        // AttfileLimitScope data.
        boolean cusMatchResult = true;
        LimitConditionExpBundle expDataBundle = retrieval.getExpDataBundle();
        if(expDataBundle == null){
            //未传入bundle时使用按单据类型预置的bundle
            expDataBundle = (LimitConditionExpBundle) EXTPLUGINMAP.get(retrieval.getBillBusType());
        }
        if(expDataBundle != null){
            LOG.debug("RuleConditionMatchService.customRetrieval otCustomRetrieval 存在埋点");
            // A new bundle carries this retrieval's attendance file version id, instead of setting
            // the id on the preset or passed-in bundle.
            expDataBundle = new LimitConditionExpBundle(expDataBundle.getLimitSource(),expDataBundle.getPluginProxy(),retrieval.getAttFileVId());
            WTCPluginProxy<OnLimitConditionExpPlugin> pluginProxy = expDataBundle.getPluginProxy();
            Object extData = retrieval.getExtData();
            // The plugin runs only when one is registered and the extension data is an
            // AttfileLimitScope, which the event's query helper is built from.
            if(pluginProxy != null && pluginProxy.hasPlugin() && extData instanceof AttfileLimitScope){
                OnLimitConditionEvent onLimitConditionEvent = new OnLimitConditionEvent(expDataBundle.getLimitSource(),retrieval.getAttFileVId(),new PreLimitConditionQueryHelper((AttfileLimitScope) extData),new ConditionDtoExtBridge(conditionDto));
                // invokeReplace hands the event to the plugin, and the event's result replaces the
                // default true.
                pluginProxy.invokeReplace(locationService -> locationService.onLimitConditionEvent(onLimitConditionEvent));
                cusMatchResult = onLimitConditionEvent.getResult();
                LOG.debug("RuleConditionMatchService.customRetrieval otCustomRetrieval 埋点结果：{}",cusMatchResult);
            }
        }
        retrieval.addParamResult(RuleConditionCommonService.getConditionParamUniqueKey(conditionDto),cusMatchResult);
    }

    private List<RetrievalRuleMatchDimension> buildMatchDimensionList(List<RuleConditionRetrieval> retrievalList,
                                                                      int genDimensionKeyLen) {
        List<RetrievalRuleMatchDimension> matchDimensions = new ArrayList<>(retrievalList.size());
        if (WTCCollections.isNotEmpty(retrievalList)) {
            // Stays an empty array when every retrieval already has a key, so the index check
            // below then assigns nothing.
            long[] ids = new long[0];
            if (genDimensionKeyLen > 0) {
                // Example: three retrievals with keys null, "k1" and null give genDimensionKeyLen
                // 2. ids[0] goes to the first and ids[1] to the third, while "k1" is kept.
                ids = ID.genLongIds(genDimensionKeyLen);
            }

            // 生成的id只分配给没有唯一标识的取数对象
            int idIndex = 0;
            for (int index = 0; index < retrievalList.size(); index++) {
                RuleConditionRetrieval retrieval = retrievalList.get(index);
                // 唯一标识
                if (HRStringUtils.isEmpty(retrieval.getDimensionKey()) && idIndex < ids.length) {
                    retrieval.setDimensionKey(String.valueOf(ids[idIndex++]));
                }
                RetrievalRuleMatchDimension matchDimension = buildMatchDimension(retrieval);

                matchDimensions.add(matchDimension);
            }
        }

        return matchDimensions;
    }

    /**
     * Copies the retrieval's person, file, employee, department-employee, date, bill context,
     * entry and index data into an entry-type dimension. The dimension carries the same key that
     * configRetrieval uses to match results back.
     */
    private RetrievalRuleMatchDimension buildMatchDimension(RuleConditionRetrieval retrieval) {
        RetrievalRuleMatchDimension matchDimension = new RetrievalRuleMatchDimension();
        matchDimension.setAttPersonId(retrieval.getAttPersonId());
        matchDimension.setAttFileBoId(retrieval.getAttFileBoId());
        matchDimension.setAttFileId(retrieval.getAttFileVId());
        matchDimension.setEmployeeBoId(retrieval.getEmployeeId());
        matchDimension.setPersonBoId(retrieval.getPersonId());
        matchDimension.setDepempBoId(retrieval.getDempempId());
        matchDimension.setOwnDate(retrieval.getOwnDate());
        matchDimension.setContext(retrieval.getBillDy());
        matchDimension.setType(RetrievalRuleMatchType.entry);
        matchDimension.setEntryKey(retrieval.getEntryKey());
        matchDimension.setIndex(retrieval.getIndex());
        matchDimension.setDimensionKey(retrieval.getDimensionKey());
        return matchDimension;
    }

}
