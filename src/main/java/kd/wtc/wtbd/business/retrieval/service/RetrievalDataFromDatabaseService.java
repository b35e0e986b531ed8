/*
 * Runs one database retrieval for a configuration on its own single-thread pool and waits for it,
 * with a time limit taken from project parameters when that limit is enabled. The dimensions, the
 * item-id-to-unicode map and the item set are passed by reference, not copied, from a
 * RetrievalService to RetrievalDataFromDatabaseCallable, so the callable works on the service's
 * own instances. Timeouts, interrupts and task failures are turned into KDBizException, and the
 * pool is closed on every exit path.
 */
package kd.wtc.wtbd.business.retrieval.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.wtc.wtbd.common.vo.retrieval.RetrievalConfigInfo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * @Description 从数据库取数
 */
public class RetrievalDataFromDatabaseService {

    private static final Log LOGGER = LogFactory.getLog(RetrievalDataFromDatabaseService.class);

    private static final String WTBD_RETRIEVALCONFIG_THREAD_POOL_NAME = "wtbd_retrievalconfig_database";

    private List<RetrievalDimension> dims = new ArrayList<>();
    private Map<Long, String> retrievalItemIdUnicodeMap = new HashMap<>();
    private Set<Long> retrievalItems = new HashSet<>();
    /**
     * Read from project parameters when this service is constructed; its time limit governs the
     * wait below.
     */
    private final RetrievalMCConfig mcConfig = RetrievalMCConfig.defaultConfig();

    public RetrievalDataFromDatabaseService(RetrievalService retrievalService) {
        this.dims = retrievalService.dims;
        this.retrievalItemIdUnicodeMap = retrievalService.retrievalItemIdUnicodeMap;
        this.retrievalItems =retrievalService.retrievalItems;
    }

    /**
     * The no-argument form keeps the empty collections created by the field initializers.
     */
    public RetrievalDataFromDatabaseService(){}

    /**
     * 从数据库取数
     *
     * @param dynamicObject 取数配置
     */
    public void retrievalDataFromDatabase(DynamicObject dynamicObject) {
        // 若配置为空或没有取数字段，则结束
        if (dynamicObject == null) {
            return;
        }
        RetrievalConfigInfo config = new RetrievalConfigInfo(dynamicObject);
        // A configuration with no fetch fields does nothing, and no thread pool is created.
        if (WTCCollections.isEmpty(config.getFieldInfoList())) {
            return;
        }
        // A random UUID gives each call its own uniquely named pool with one thread, so the task
        // runs off the caller's thread while the caller blocks on it.
        ThreadPool threadPool = ThreadPools.newFixedThreadPool(WTCStringUtils.joinStr(WTBD_RETRIEVALCONFIG_THREAD_POOL_NAME, UUID.randomUUID().toString()), 1);

        RetrievalDataFromDatabaseCallable retrievalDataFromDatabaseCallable = new RetrievalDataFromDatabaseCallable(dims, retrievalItemIdUnicodeMap, retrievalItems, mcConfig, config);
        Future<Boolean> future = threadPool.submit(retrievalDataFromDatabaseCallable);
        try {
            // With the limit enabled, the caller waits at most retrievalMaxTime seconds (30 by
            // default); otherwise it waits until the task ends.
            if (mcConfig.isRetrievalMaxTimeOpen()) {
                future.get(mcConfig.getRetrievalMaxTime(), TimeUnit.SECONDS);
            } else {
                future.get();
            }
        } catch (TimeoutException e) {
            // The task is cancelled with interruption before the error naming the configuration's
            // number and name is thrown.
            future.cancel(true);
            String message = ResManager.loadKDString("取数操作超时，任务中止。请检查取数配置：{0}，{1}。", "RetrievalDataFromDatabaseService_6", "wtc-wtbd-business", config.getNumber(), config.getName());
            throw new KDBizException(message);
        } catch (InterruptedException | ExecutionException e) {
            LOGGER.warn("RetrievalDataReaderService.retrievalDataFromDatabase InterruptedException | ExecutionException error", e);
            future.cancel(true);
            // An ExecutionException wraps the task's own failure. A KDBizException from the task
            // is rethrown unchanged, any other cause is rewrapped with its message, and an
            // exception without a cause uses its own message.
            if (e.getCause() != null) {
                if (e.getCause() instanceof KDBizException) {
                    throw ((KDBizException) e.getCause());
                }
                throw new KDBizException(e.getCause().getMessage());
            } else {
                throw new KDBizException(e.getMessage());
            }
        } finally {
            // Closing in finally releases the per-call pool whether the task succeeded, timed out
            // or failed.
            threadPool.close();
        }
    }

}
