/*
 * Collects the retrieval framework's tuning values from project parameters, each falling back to a
 * built-in default when the parameter is absent. Scalar settings are read by field initializers,
 * and the hidden group and item id lists are parsed in the constructor. As a result, every new
 * instance, including each call to defaultConfig, reads the parameters again. The values cover
 * concurrency, expression rounds and language, hidden groups and items, the maximum item count and
 * the execution time limit.
 */
package kd.wtc.wtbd.business.retrieval.service;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.lang.Lang;
import kd.wtc.wtbd.common.constants.retrieval.RetrievalItemConstants;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * @Description 从项目参数中获取取数框架参数
 */
public class RetrievalMCConfig {
    /**
     * 并发取数配置
     */
    private boolean concurrentRetrieval = WTCAppContextHelper.getProjectParams().getBoolean("kd.wtc.wtbd.retrieval.concurrent", false);
    /**
     * The default pool size is twice the available processors plus one, for example 9 on a
     * 4-processor machine.
     */
    private int concurrentThreadPoolSize = WTCAppContextHelper.getProjectParams().getIntValue("kd.wtc.wtbd.retrieval.concurrentThreadPoolSize", Runtime.getRuntime().availableProcessors() * 2 + 1);

    /**
     * 表达式多轮次取数的最大轮次
     */
    private int retrievalRoundMax = WTCAppContextHelper.getProjectParams().getIntValue("kd.wtc.wtbd.retrieval.retrievalRoundMax", 100);

    /**
     * 表达式语言
     */
    private String retrievalLang = WTCAppContextHelper.getProjectParams().getString("kd.wtc.wtbd.retrieval.retrievalLang", Lang.zh_CN.toString());

    /**
     * 隐藏的取数组ids
     */
    private List<Long> hiddenRetrievalGroupIds;

    /**
     * 隐藏的取数项ids
     */
    private List<Long> hiddenRetrievalItemIds;


    /**
     * 取数项最大支持数量
     */
    private int retrievalMaxSize = WTCAppContextHelper.getProjectParams().getIntValue("kd.wtc.wtbd.retrieval.retrievalMaxSize", 100000);

    /**
     * 取数最大执行时间（秒）
     */
    private int retrievalMaxTime = WTCAppContextHelper.getProjectParams().getIntValue("kd.wtc.wtbd.retrieval.retrievalMaxTime", 30);


    /**
     * 取数最大执行时间是否生效
     */
    private boolean retrievalMaxTimeOpen = WTCAppContextHelper.getProjectParams().getBoolean("kd.wtc.wtbd.retrieval.retrievalMaxTimeOpen", true);

    /**
     * For each hidden-id parameter: if it is absent, the constants from RetrievalItemConstants are
     * kept; an empty string gives an empty list. Otherwise the comma-separated text is split,
     * empty pieces are skipped and the rest are parsed as Long, so "1,,2" gives [1, 2]. A piece
     * that is not a number makes Long.parseLong throw.
     */
    public RetrievalMCConfig() {
        String hiddenRetrievalGroupIdsStr = WTCAppContextHelper.getProjectParams().getString("kd.wtc.wtbd.retrieval.hiddenGroupIds", null);
        if (null == hiddenRetrievalGroupIdsStr) {
            this.hiddenRetrievalGroupIds = RetrievalItemConstants.HIDDEN_RETRIEVAL_GROUP_IDS;
        } else {
            this.hiddenRetrievalGroupIds = WTCStringUtils.isNotEmpty(hiddenRetrievalGroupIdsStr) ? Arrays.stream(hiddenRetrievalGroupIdsStr.split(","))
                    .filter(WTCStringUtils::isNotEmpty).map(Long::parseLong).collect(Collectors.toList()) : Collections.emptyList();
        }
        String hiddenRetrievalItemIdsStr = WTCAppContextHelper.getProjectParams().getString("kd.wtc.wtbd.retrieval.hiddenItemIds", null);
        if (null == hiddenRetrievalItemIdsStr) {
            this.hiddenRetrievalItemIds = RetrievalItemConstants.HIDDEN_RETRIEVAL_ITEM_IDS;
        } else {
            this.hiddenRetrievalItemIds = WTCStringUtils.isNotEmpty(hiddenRetrievalItemIdsStr) ? Arrays.stream(hiddenRetrievalItemIdsStr.split(","))
                    .filter(WTCStringUtils::isNotEmpty).map(Long::parseLong).collect(Collectors.toList()) : Collections.emptyList();
        }
    }

    /**
     * Returns a fresh instance on each call, so each caller reads the project parameters anew.
     */
    public static RetrievalMCConfig defaultConfig() {
        return new RetrievalMCConfig();
    }

    public boolean isConcurrentRetrieval() {
        return concurrentRetrieval;
    }

    public int getConcurrentThreadPoolSize() {
        return concurrentThreadPoolSize;
    }

    public int getRetrievalRoundMax() {
        return retrievalRoundMax;
    }

    public String getRetrievalLang() {
        return retrievalLang;
    }

    public List<Long> getHiddenRetrievalGroupIds() {
        return hiddenRetrievalGroupIds;
    }

    public List<Long> getHiddenRetrievalItemIds() {
        return hiddenRetrievalItemIds;
    }

    public int getRetrievalMaxSize() {
        return retrievalMaxSize;
    }

    public int getRetrievalMaxTime() {
        return retrievalMaxTime;
    }

    public boolean isRetrievalMaxTimeOpen() {
        return retrievalMaxTimeOpen;
    }
}
