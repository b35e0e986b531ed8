// Stand-in for the SDK's event handed to a custom limit-condition plugin; the condition holds
// unless the plugin says otherwise.
package kd.sdk.wtc.wtbs.business.limitcond;

import kd.wtc.wtbs.business.util.ext.ConditionDtoExtBridge;
import kd.wtc.wtbs.business.util.ext.PreLimitConditionQueryHelper;

public class OnLimitConditionEvent {
    private final String limitSource;
    private final long attFileVid;
    private final PreLimitConditionQueryHelper queryHelper;
    private final ConditionDtoExtBridge condition;
    private boolean result = true;

    public OnLimitConditionEvent(String limitSource, long attFileVid, PreLimitConditionQueryHelper queryHelper, ConditionDtoExtBridge condition) {
        this.limitSource = limitSource;
        this.attFileVid = attFileVid;
        this.queryHelper = queryHelper;
        this.condition = condition;
    }

    public String getLimitSource() {
        return limitSource;
    }

    public long getAttFileVid() {
        return attFileVid;
    }

    public PreLimitConditionQueryHelper getQueryHelper() {
        return queryHelper;
    }

    public ConditionDtoExtBridge getCondition() {
        return condition;
    }

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
