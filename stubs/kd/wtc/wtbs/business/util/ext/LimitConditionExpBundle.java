// Stand-in for the sibling module's bundle of a limit-condition extension: the bill type that
// limits, the plugin proxy and the attendance file version.
package kd.wtc.wtbs.business.util.ext;

import kd.sdk.wtc.wtbs.business.limitcond.OnLimitConditionExpPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;

public class LimitConditionExpBundle {
    private final String limitSource;
    private final WTCPluginProxy<OnLimitConditionExpPlugin> pluginProxy;
    private final Long attFileVid;

    public LimitConditionExpBundle(String limitSource, WTCPluginProxy<OnLimitConditionExpPlugin> pluginProxy, Long attFileVid) {
        this.limitSource = limitSource;
        this.pluginProxy = pluginProxy;
        this.attFileVid = attFileVid;
    }

    public String getLimitSource() {
        return limitSource;
    }

    public WTCPluginProxy<OnLimitConditionExpPlugin> getPluginProxy() {
        return pluginProxy;
    }
}
