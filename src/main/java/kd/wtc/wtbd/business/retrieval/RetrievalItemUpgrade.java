/*
 * Scheduled upgrade task that gives the base class its job and schedule ids and runs
 * RetrievalItemUpgradeService.upgrade inside a required transaction.
 */
package kd.wtc.wtbd.business.retrieval;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;

/**
 * @Description: 升级取数项<br/>
 */

public class RetrievalItemUpgrade extends AbstractWtcTaskUpgrade {

    private final Log LOG = LogFactory.getLog(RetrievalItemUpgrade.class);

    /**
     * 作业ID
     */
    @Override
    protected String getJobId() {
        return "426TB3KG8ASG";
    }

    /**
     * 定时任务ID
     */
    @Override
    protected String getScheduleId() {
        return "426TICG+NW7C";
    }

    @Override
    protected boolean process() {
        LOG.info("升级取数项目开始");
        RetrievalItemUpgradeService upgradeService = new RetrievalItemUpgradeService();
        // On any exception the transaction is marked for rollback, the error is logged and then
        // rethrown wrapped in a KDBizException, and the finally block closes the handle on both
        // paths.
        final TXHandle txHandle = TX.required();
        try {
            upgradeService.upgrade();
            LOG.info("升级取数项目结束.");
        } catch (Exception ex) {
            txHandle.markRollback();
            LOG.warn("process  error ...", ex);
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
        } finally {
            txHandle.close();
        }
        return false;
    }
}
