/*
 * Runs three upgrade steps in a fixed order. The first blanks redundant display names in scene
 * input parameters, the second converts scenes to retrieval items, and the last upgrades the
 * retrieval item configuration. Any exception from a step propagates and stops the steps after it.
 * Otherwise process reports true.
 */
package kd.wtc.wtbd.business.scenecfg.upgrade;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbd.business.retrieval.RetrievalItemConfigUpgradeService;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;

/**
 * 参与人字段转换为可检索项
 */
public class SceneToRetrievalItemUpgradeTask extends AbstractWtcTaskUpgrade {

    private static final Log LOG = LogFactory.getLog(SceneToRetrievalItemUpgradeTask.class);

    @Override
    protected String getJobId() {
        return "4=0KB3DIAKUD";
    }

    @Override
    protected String getScheduleId() {
        return "4=D+5D/ZMB=/";
    }

    /**
     * The order matters only as far as later steps read data saved by earlier ones. The first step
     * saves its scene changes before this method moves on.
     */
    @Override
    public boolean process() {
        LOG.info("SceneToRetrievalItemUpgradeTask start process...");
        SceneInputMultiLangUpgradeService sceneInputMultiLangUpgradeService = new SceneInputMultiLangUpgradeService();
        sceneInputMultiLangUpgradeService.process();

        SceneToRetrievalItemUpgradeService sceneToRetrievalItemUpgradeService = new SceneToRetrievalItemUpgradeService();
        sceneToRetrievalItemUpgradeService.process();

        RetrievalItemConfigUpgradeService retrievalItemConfigUpgradeService = new RetrievalItemConfigUpgradeService();
        retrievalItemConfigUpgradeService.upgrade();


        LOG.info("SceneToRetrievalItemUpgradeTask end process...");
        return true;
    }
}
