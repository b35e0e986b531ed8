/*
 * Runs the scene data upgrade in a new transaction of its own. It gets the WTC-to-HR scene id
 * pairs and the per-scene field renames from overridable hooks and passes them to
 * SceneDataUpgradeService.updateSceneData. This base class supplies no job or schedule id and
 * returns empty maps, so on its own the service stops at its empty check. Subclasses override the
 * hooks.
 */
package kd.wtc.wtbd.business.scenecfg.upgrade;

import java.util.Collections;
import java.util.Map;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;

/**
 * 场景数据升级处理
 */
public class SceneDataUpgradeTask extends AbstractWtcTaskUpgrade {

    private static final Log LOG = LogFactory.getLog(SceneDataUpgradeTask.class);

    @Override
    protected String getJobId() {
        return null;
    }

    @Override
    protected String getScheduleId() {
        return null;
    }

    @Override
    protected boolean process() {
        LOG.info("SceneDataUpgradeTask process start...");

        TXHandle txHandle = TX.requiresNew();
        try {
            // 执行任务业务方法
            Map<Long, Long> sceneIdMap = getSceneIdMap();
            Map<Long, Map<String, String>> diffMatchMap = getDiffMatchMap();
            SceneDataUpgradeService.updateSceneData(sceneIdMap, diffMatchMap);
        } catch (Exception ex) {
            // Any failure marks the transaction for rollback, and the exception is rethrown
            // wrapped in KDBizException. The close in finally runs on both paths.
            txHandle.markRollback();
            LOG.warn("SceneDataUpgradeTask process  error ...", ex);
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
        } finally {
            txHandle.close();
        }

        LOG.info("SceneDataUpgradeTask process end ...");
        // 执行成功
        return true;

    }

    protected Map<Long, Long> getSceneIdMap() {
        return Collections.emptyMap();
    }

    protected Map<Long, Map<String, String>> getDiffMatchMap() {
        return Collections.emptyMap();
    }
}
