/*
 * Runs the retrieval scene upgrade as a scheduled upgrade task: the job id and schedule id tie it
 * to its platform task, and process calls RetrievalRuleUpgradeService.upgrade inside a required
 * transaction. Any exception marks that transaction for rollback, is logged, and is rethrown
 * wrapped in KDBizException with its message. The transaction handle is closed on every path.
 */
package kd.wtc.wtbd.business.retrieval;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;

public class RetrievalRuleUpgrade extends AbstractWtcTaskUpgrade {

    private final Log LOG = LogFactory.getLog(RetrievalRuleUpgrade.class);

    @Override
    protected String getJobId() {
        return "47SRV7GZ8V/3";
    }

    @Override
    protected String getScheduleId() {
        return "47SSDOLB=3JI";
    }

    @Override
    protected boolean process() {

        LOG.info("\u5347\u7ea7\u53d6\u6570\u5e94\u7528\u573a\u666f\u5f00\u59cb");

        RetrievalRuleUpgradeService upgradeService = new RetrievalRuleUpgradeService();

        TXHandle txHandle = TX.required();
        try {
            upgradeService.upgrade();
            LOG.info("\u5347\u7ea7\u53d6\u6570\u5e94\u7528\u573a\u666f\u7ed3\u675f.");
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
