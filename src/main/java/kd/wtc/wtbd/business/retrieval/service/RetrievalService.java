/*
 * Works out which retrieval items and retrieval configs are needed for a set of requested unique
 * codes, then runs those configs in rounds so that each config runs only after the items it
 * depends on have been fetched. Callers add dimensions and unique codes, then call retrievalData.
 * Because the cache step always reports a miss, that call always goes to
 * retrievalDataFromDBAndContext. There, parserReferenceConfig fills the item and config maps,
 * walking backwards through relation entries to pull in every config that produces a referenced
 * item. uniformDataType then assigns data types, and the round loop runs ready configs either one
 * after another or on a thread pool shared by all instances. The maps are filled once by parsing
 * and then only read by the rounds, so unique codes must be added before retrieval starts.
 */
package kd.wtc.wtbd.business.retrieval.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.extension.Holder;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.common.constants.retrieval.WTCDataTypeEnum;
import kd.wtc.wtbd.common.enums.retrieval.ConditionValueTypeEnum;
import kd.wtc.wtbd.common.enums.retrieval.FetchModeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.timewatch.TimeWatchDynamicProxyFactory;

/**
 * 取数服务
 */
public class RetrievalService<T extends RetrievalDimension> {

    private final static Log LOGGER = LogFactory.getLog(RetrievalService.class);


    /**
     * Static, so every instance shares one pool; getExecutorService fills it lazily on first
     * concurrent use.
     */
    private static final Holder<ExecutorService> executorServiceHolder = new Holder<>();

    /**
     * Supplies the concurrency switch and the pool size; the pool size only matters for whichever
     * instance creates the shared pool first.
     */
    private final RetrievalMCConfig mcConfig = RetrievalMCConfig.defaultConfig();

    /**
     * Filled by callers. In the shown code, dimensions are only logged and passed to
     * cacheDimension; subclasses can read them directly.
     */
    protected final List<T> dims = new ArrayList<>();

    /**
     * Requested unique codes. parserReferenceConfig removes codes whose item is not direct
     * retrieval, but codes with no matching item at all stay in the set.
     */
    private final Set<String> unicodes = new HashSet<>();

    /**
     * 引用并直接取数的项目 map
     */
    private final Map<String, Long> needRetrievalItemUnicodeIdMap = new HashMap<>();

    /**
     * 取数配置 map，key是配置id
     */
    private final Map<Long, DynamicObject> retrievalConfigMap = new HashMap<>();

    /**
     * 需要取数的项目 id
     */
    protected final Set<Long> retrievalItems = new HashSet<>();

    /**
     * Filled for every item reloaded after the backward search, so it also covers dependency
     * items, not only the requested ones.
     */
    protected final Map<Long,String> retrievalItemIdUnicodeMap = new HashMap<>();

    /**
     * 取数项目 map，key是项目唯一编码
     */
    private final Map<String, DynamicObject> retrievalItemMap = new HashMap<>();

    /**
     * 项目唯一编码对应的数据类型 map
     */
    private  Map<String,WTCDataTypeEnum> unicodeDataTypeMap ;


    /**
     * The service is built through the proxy factory with this RetrievalService as its only
     * constructor argument, matching the parameter-type and argument arrays, so it can read this
     * instance's state.
     */
    private RetrievalDataFromDatabaseService retrievalDataFromDatabaseService =
            (RetrievalDataFromDatabaseService) TimeWatchDynamicProxyFactory.getInstance()
            .createProxy("RetrievalDataFromDatabaseService", RetrievalDataFromDatabaseService.class,
                    new Class[]{RetrievalService.class},
                    new Object[]{this}
            );



    /**
     * Loads retrieval config records; each config has relationentry (its dependencies) and
     * fetchfieldentry (the items it produces).
     */
    private HRBaseServiceHelper configHelper = new HRBaseServiceHelper("wtbd_retrievalconfig");
    /**
     * Loads retrieval item records, looked up by uniquecode or id.
     */
    private HRBaseServiceHelper itemHelper = new HRBaseServiceHelper("wtbd_scenefieldcfg");


    /**
     * Appends, so repeated calls keep duplicates.
     */
    public void addRetrievalDimension(List<T> dims){
        this.dims.addAll(dims);
    }

    /**
     * A read-only view, not a copy, so it reflects later changes made during parsing.
     */
    protected Map<Long, String> getRetrievalItemIdUnicodeMap() {
        return Collections.unmodifiableMap(retrievalItemIdUnicodeMap);
    }

    /**
     * Must be called before retrievalData, because parserReferenceConfig reads this set only once.
     */
    public void addRetrievalUnicode(Set<String> unicodes){
        this.unicodes.addAll(unicodes);
    }

    /*
    单例模式获取线程池
     */
    private ExecutorService getExecutorService(){
        // Double-checked locking: the check inside the lock returns a pool that another thread
        // created while this one was waiting, so only one pool is ever built.
        if (executorServiceHolder.get() == null){
            synchronized (executorServiceHolder){
                if (executorServiceHolder.get() != null){
                    return executorServiceHolder.get();
                }

                // The pool size comes from mcConfig at creation time; later instances reuse this
                // pool whatever their own config says.
                executorServiceHolder.set(ThreadPools.newExecutorService("wtc.retrievalservice",
                        mcConfig.getConcurrentThreadPoolSize()));

                return executorServiceHolder.get();
            }
        }

        return executorServiceHolder.get();
    }



    private void checkConfigItemValueEmpty(DynamicObject config, String comparevalue) {
        // Besides an empty value, "0" counts as unset. Both callers check for emptiness first, so
        // in practice only "0" reaches the throw.
        if (WTCStringUtils.isEmpty(comparevalue) || "0".equals(comparevalue)) {
            String message  = ResManager.loadKDString("取数配置【{0}_{1}】关联信息中取数项目为空。",
                    "RetrievalService_2", "wtc-wtbd-business",
                    config.getString("name"), config.getString("number"));
            throw new KDBizException(message);
        }
    }
    /**
     * 反向寻找取数配置
     *
     */
    private void backwardSearchConfig(List<DynamicObject> configs) {
        // Holds only item ids not already in retrievalItems, so each item causes at most one
        // config query. Once no new ids appear, the recursion stops, even if configs depend on
        // each other in a cycle.
        List<Long> relationItemIds = new ArrayList<>(configs.size());
        for (DynamicObject config : configs) {
            DynamicObjectCollection relationEntry = config.getDynamicObjectCollection("relationentry");
            for (DynamicObject entry : relationEntry) {
                String comparevalue = entry.getString("comparevalue");
                // 关联信息取数项目不为空
                if (ConditionValueTypeEnum.TYPE_FTITEM.getCode().equals(entry.getString("valuetype"))
                        && !WTCStringUtils.isEmpty(comparevalue)) {
                    // 取数项目不能为空
                    checkConfigItemValueEmpty(config, comparevalue);
                    // 使用取数项目判定
                    long itemId = Long.parseLong(comparevalue);
                    // Example: config A relates to item 5, which config B produces, and B relates
                    // to item 7, which config C produces. The first pass adds 5 and loads B; the
                    // recursive pass adds 7 and loads C; C has no item relations, so the list is
                    // empty and the search returns.
                    if (!retrievalItems.contains(itemId)) {
                        relationItemIds.add(itemId);
                    }
                    retrievalItems.add(itemId);
                }
            }
        }

        if (WTCCollections.isEmpty(relationItemIds)){
            return;
        }
        // 根据关联信息中的项目查询出更前一级的取数配置
        List<DynamicObject> backLevelConfigs = queryConfigByItemId(relationItemIds);
        // 若找到更高一级的取数配置继续寻找
        backwardSearchConfig(backLevelConfigs);
    }

    /*
    根据取数项目id寻找取数配置
     */
    private List<DynamicObject> queryConfigByItemId(List<Long> itemIds) {
        // Finds configs whose fetch entries produce any of the given items and registers them by
        // id, so a config found by several queries is stored once.
        DynamicObject[] configs = configHelper.loadDynamicObjectArray(
                new QFilter[]{new QFilter("fetchfieldentry.fetchitem.id", "in", itemIds)});
        List<DynamicObject> configList = Arrays.asList(configs);
        for (DynamicObject config : configList) {
            long configId = config.getLong("id");
            retrievalConfigMap.put(configId, config);
        }
        return configList;
    }

    /**
     * 解析引用的取数项目及其取数配置
     */
    private void parserReferenceConfig() {
        // With no requested codes nothing is loaded, both maps stay empty, and the round loop in
        // retrievalDataFromDBAndContext never runs.
        if(unicodes.size()<=0){
            return;
        }

        List<Long> itemIds = new ArrayList<>(unicodes.size());
        DynamicObject[] itemDys = itemHelper.loadDynamicObjectArray(
                new QFilter[]{new QFilter("uniquecode", "in", unicodes)});
        //需要直接取数的元数据
        for (DynamicObject dy : itemDys) {
            String unicode = dy.getString("uniquecode");
            // 若是非直接取数的跳过
            if (!"1".equals(dy.getString("way"))) {
                // Only items whose way is "1" are fetched directly; other codes are dropped from
                // the request set here.
                unicodes.remove(unicode);
                continue;
            }
            long id = dy.getLong("id");
            itemIds.add(id);
            retrievalItems.add(id);
            needRetrievalItemUnicodeIdMap.put(unicode, id);
        }
        // 若是没有取数项目返回
        if (itemIds.size() <= 0) {
            // Nothing requested is fetched directly, so no configs are looked up.
            return;
        }

        // 查询涉及关联的取数项目（可能包含更前一级的）的取数配置
        List<DynamicObject> configs = queryConfigByItemId(itemIds);

        // 反向查找取数配置
        backwardSearchConfig(configs);

        // Reloads every collected item, including dependency items found by the backward search,
        // to get their config, unique code and type.
        itemDys = itemHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", retrievalItems)});

        // Snapshot of the ids before the reload, so that ids referenced by configs but missing
        // from the item table can be detected.
        Set<Long> beforeRetrievalItems = new HashSet<>(retrievalItems);
        // 原始 itemIds 中的 id 应该都被找到了，不然数据异常
        retrievalItems.clear();
        for (DynamicObject itemDy : itemDys) {
            long configId = itemDy.getLong("config.id");
            // A config id of 0 means the item has no config, so nothing could ever produce it.
            if (configId == 0) {
                String message  = ResManager.loadKDString("取数项目【{0}_{1}】未关联取数配置。",
                        "RetrievalService_0", "wtc-wtbd-business",
                        itemDy.getString("name"), itemDy.getString("number"));
                throw new KDBizException(message);
            }
            long id = itemDy.getLong("id");
            // 只留需要进行实际取数的
            retrievalItems.add(id);
            // Rebuilt from the items actually found, so retrievalItems now holds only existing
            // items.
            retrievalItemIdUnicodeMap.put(id, itemDy.getString("uniquecode"));
            retrievalItemMap.put(itemDy.getString("uniquecode"), itemDy);
        }
        // Whatever remains was referenced but not found. The message lists every loaded config,
        // not only the ones holding the bad reference.
        beforeRetrievalItems.removeAll(retrievalItems);
        if (beforeRetrievalItems.size() > 0) {
            LOGGER.warn("retrieval config relation entry item not exist. id={}", beforeRetrievalItems);
            List<String> names = retrievalConfigMap.values().stream().map(object ->
                    object.getString("name") + "_" + object.getString("number")).collect(Collectors.toList());
            String message  = ResManager.loadKDString("取数配置【{0}】中关联取数项目可能不存在。",
                    "RetrievalService_7", "wtc-wtbd-business",
                    String.join("】【", names));
            throw new KDBizException(message);

        }
    }

    /**
     * 1、循环所有的取数配置，寻找是否依赖的取数项目是否均已经取完，若没有取完，跳过
     * 2、若已经全部取完，进行取数
     *
     * @return 本轮取数完毕的取数配置
     */
    private List<Long> roundRetrievalData(List<Long> queriedValueItemIds, Set<Long> needFetchDataConfigs) {
        // 本次查询结束或可以进行查询的配置将被移除
        List<Long> removeConfigs = new ArrayList<>();
        // Tasks are gathered first and run after the scan. So readiness is judged against the
        // items fetched before this round, and a config freed by another config in the same round
        // waits for the next round.
        List<Runnable> runnables = new ArrayList<>();
        for (Long configId : needFetchDataConfigs) {
            DynamicObject config = retrievalConfigMap.get(configId);

            // 判断关联信息中的项目是否均已经取数完毕
            DynamicObjectCollection relationEntry = config.getDynamicObjectCollection("relationentry");
            // A config with no item relation entries stays ready and runs in the first round.
            boolean relationOkFlag = true;
            // Counts every relation entry, including skipped ones, so the reported position
            // matches the entry's place in the config.
            int index = 0;
            for (DynamicObject entry : relationEntry) {
                index++;
                String comparevalue = entry.getString("comparevalue");
                // 关联信息取数项目不为空
                if (!(ConditionValueTypeEnum.TYPE_FTITEM.getCode().equals(entry.getString("valuetype"))
                        && !WTCStringUtils.isEmpty(comparevalue))) {
                    continue;
                }
                // 取数项目不能为空
                checkConfigItemValueEmpty(config, comparevalue);
                // 若取数项目不存在抛异常
                long itemId = Long.parseLong(comparevalue);
                // A referenced item that was dropped or never loaded during parsing can never be
                // fetched, so the config fails instead of waiting forever.
                if (!retrievalItems.contains(itemId)) {
                    String message  = ResManager.loadKDString("取数配置【{0}_{1}】第{2}条关联信息取数项目不存在。",
                            "RetrievalService_1", "wtc-wtbd-business",
                            config.getString("name"), config.getString("number"), index);
                    throw new KDBizException(message);
                }
                // 判断关联信息中的项目是否均已经取数完毕
                if (!queriedValueItemIds.contains(itemId)) {
                    relationOkFlag = false;
                    break;
                }
            }
            // 若全部已经取数完则进行取数
            if (relationOkFlag) {
                // Marked as done before its task runs; a failing task throws out of the whole
                // retrieval rather than being retried.
                removeConfigs.add(config.getLong("id"));
                // 从上下文或库中取数
                runnables.add(() -> {
                    // Context mode calls retrievalDataFromContext, which does nothing here unless
                    // a subclass overrides it.
                    if (FetchModeEnum.CONTEXT.getCode().equals(config.getString("fetchmode"))) {
                        retrievalDataFromContext(config);
                    } else {
                        // 进行取数
                        retrievalDataFromDatabase(config);
                    }
                    // 记录本配置已取数的项目
                    DynamicObjectCollection fetchfieldEntry = config.getDynamicObjectCollection("fetchfieldentry");
                    for (DynamicObject fetchEntry : fetchfieldEntry) {
                        // Entries without a fetch item are skipped, so only real item ids mark
                        // dependencies as satisfied. In concurrent mode, several threads write to
                        // this list, which is why the caller passes a synchronized list.
                        Long fetchItemId = fetchEntry.getLong("fetchitem.id");
                        if (fetchItemId != null) {
                            queriedValueItemIds.add(fetchItemId);
                        }
                    }
                });
            }
        }

        // Every task goes to the shared pool and the results are awaited in submission order. The
        // first failure found ends the wait, and later futures are not awaited.
        if (mcConfig.isConcurrentRetrieval()){
            List<Future<Integer>> futures = new ArrayList<>(runnables.size());
            for (Runnable runnable:runnables){
                ExecutorService executorService = getExecutorService();
                Future<Integer> future = executorService.submit(runnable, 0);
                futures.add(future);
            }

            for (Future<Integer> future:futures){
                try {
                    future.get();
                } catch (InterruptedException | ExecutionException ex) {
                    LOGGER.warn(ex.getMessage(),ex);
                    // 这里异常透传
                    if (ex.getCause() != null && ex.getCause() instanceof KDException){
                        throw (KDException) ex.getCause();
                    }

                    String message = ResManager.loadKDString("取数配置并发任务异常或中断",
                            "RetrievalService_5", "wtc-wtbd-business");
                    throw new KDBizException(message);

                }
            }

        } else {
            // Sequential mode runs the tasks in the calling thread, in scan order.
            for (Runnable runnable:runnables){
                runnable.run();
            }
        }


        // The caller removes these ids from the pending set; an empty list while configs remain
        // signals a dead round.
        return removeConfigs;
    }

    private void printDimLog(){
        // Dimensions are serialized to JSON only when debug logging is enabled.
        if (LOGGER.isDebugEnabled()) {
            for (T dim:dims){
                LOGGER.debug("retrieval dim, {}", dim.toJsonString());
            }
        }
    }

    /*
    取数入口
     */
    public void retrievalData() {
        // KDException passes through unchanged; any other exception, such as a non-numeric
        // comparevalue, is logged and replaced with a generic message.
        try {
            LOGGER.info("retrieval unicodes.size:{}, {}", unicodes.size(), unicodes);

            // Always false here, so every call runs the full database and context retrieval.
            boolean ok = retrievalFromCache();
            LOGGER.info("retrieval retrievalFromCache ok:{}", ok);
            if (!ok) {
               retrievalDataFromDBAndContext();
            }
        } catch (KDException e){
            throw e;
        } catch (Exception ex) {
            LOGGER.warn(ex.getMessage(), ex);
            String message = ResManager.loadKDString("取数服务检索数据异常，请检查相关取数配置。",
                    "RetrievalService_8", "wtc-wtbd-business");
            throw new KDBizException(message);
        }

    }

    private boolean retrievalFromCache(){
        return false;
    }

    private void cacheDimension(T dim){
        String key = dim.cacheKey();
        if (WTCStringUtils.isNotEmpty(key)){

        }
    }

    /**
     * 取数核心算法
     */
    public void retrievalDataFromDBAndContext() {

        // Must run first, because the type mapping and the rounds read the maps it fills.
        parserReferenceConfig();
        if (LOGGER.isInfoEnabled()){
            LOGGER.info("retrieval retrievalConfigMap.size:{}, {}",retrievalConfigMap.size(), retrievalConfigMap.keySet());
        }

        LOGGER.info("retrieval retrievalItems.size:{}, {}",retrievalItems.size(), retrievalItems);

        // An unknown item type throws here, before any config has run.
        uniformDataType();
        LOGGER.info("retrieval unicodeDataTypeMap.size:{}, {}",unicodeDataTypeMap.size(), unicodeDataTypeMap);
        // 已经取过数的项目（指的是其中的字段已经取过了数据），并发取数时由多个线程写入
        List<Long> queriedValueItemIds = Collections.synchronizedList(new ArrayList<>());
        // 未取数的配置
        Set<Long> needFetchDataConfigs = new HashSet<>(retrievalConfigMap.keySet());

        printDimLog();
        long time = System.currentTimeMillis();
        int roundCounter = 0;
        // Each round either removes at least one config or throws, so the loop always ends.
        // Example: A produces 5; B needs 5 and produces 7; C needs 7. The rounds run A, then B,
        // then C, and end after three rounds.
        while (!needFetchDataConfigs.isEmpty()) {
            roundCounter += 1;
            List<Long> removeConfigs = roundRetrievalData(queriedValueItemIds, needFetchDataConfigs);
            needFetchDataConfigs.removeAll(removeConfigs);
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("retrieval roundCounter:{}, removeConfigs.size:{}, {}", roundCounter, removeConfigs.size(), removeConfigs);
            }
            // 若是本次没有取到任何数据，同时仍有未取数据的配置（这种可能是依赖关系不存在），抛出异常
            if (removeConfigs.size() == 0 && needFetchDataConfigs.size() > 0) {
                // Lists the stuck configs. This happens when two configs each wait for an item the
                // other produces, or when a dependency's producer is never run.
                String configName = needFetchDataConfigs.stream().map(id -> {
                    DynamicObject config = retrievalConfigMap.get(id);
                    return config.getString("name") + "_" + config.getString("number");
                }).collect(Collectors.joining("】【"));
                LOGGER.warn("retrieval dead round, roundCounter: {}, needFetchDataConfigs configName: {}", roundCounter, configName);
                String message = ResManager.loadKDString("取数服务异常，请检查取数配置【{0}】。",
                        "RetrievalService_6", "wtc-wtbd-business",  configName);
                throw new KDBizException(message);
            }
        }


        printDimLog();

        // Each dimension's cache key is computed, and the result changes no state in the shown
        // code.
        for (T dim:dims){
            cacheDimension(dim);
        }

        LOGGER.info("retrieval done. time: {}, concurrent: {}" ,System.currentTimeMillis() - time, mcConfig.isConcurrentRetrieval());
    }


    /**
     * 从数据库中进行取数
     */
    protected void retrievalDataFromDatabase(DynamicObject config) {

        // Goes through the proxy, which runs the service set up with this instance.
        retrievalDataFromDatabaseService.retrievalDataFromDatabase(config);
    }

    /**
     * 事件上下文取数，默认不做处理
     */
    protected void retrievalDataFromContext(DynamicObject config) {
    }

    /**
     * 根据取数项目的 type 字段确定数据类型
     */
    private void uniformDataType() {
        // Created lazily; getUnicodeTypes returns null until this has run.
        if (unicodeDataTypeMap == null) {
            unicodeDataTypeMap = new HashMap<>(16);
        }
        // Covers only requested direct-retrieval codes, not dependency items. Each one is present
        // in retrievalItemMap because the reload included it.
        for (String unicode : needRetrievalItemUnicodeIdMap.keySet()) {
            DynamicObject item = retrievalItemMap.get(unicode);
            String type = item.getString("type");
            WTCDataTypeEnum dataType;
            // Example: "dynamicObject" maps to NUM just like "number". A null type makes the
            // switch throw NullPointerException, which retrievalData replaces with its generic
            // message.
            switch (type) {
                case "string":
                case "enum":
                    dataType = WTCDataTypeEnum.TEXT;
                    break;
                case "dynamicObject":
                case "number":
                    dataType = WTCDataTypeEnum.NUM;
                    break;
                case "date":
                    dataType = WTCDataTypeEnum.DATE;
                    break;
                case "boolean":
                    dataType = WTCDataTypeEnum.BOOLEAN;
                    break;
                case "array":
                    dataType = WTCDataTypeEnum.ARRAY_OBJECT;
                    break;
                default:
                    String message = ResManager.loadKDString("取数项目【{0}_{1}】为无效数据类型。",
                            "RetrievalService_4", "wtc-wtbd-business",
                            item.getString("name"), item.getString("number"));
                    throw new KDBizException(message);
            }
            unicodeDataTypeMap.put(unicode, dataType);
        }
    }

    public Map<String,WTCDataTypeEnum> getUnicodeTypes(){
        // Returns the live map, not a read-only view, so changes made by callers affect this
        // service.
        return unicodeDataTypeMap;
    }

    public Set<String> getConfigRetrievalItem(){
        // A read-only view of the requested codes that survived the direct-retrieval filter.
        return Collections.unmodifiableSet(needRetrievalItemUnicodeIdMap.keySet());
    }

}
