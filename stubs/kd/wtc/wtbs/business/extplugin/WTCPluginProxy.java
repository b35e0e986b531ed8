// Stand-in for the sibling module's proxy of the plugins registered for one extension point.
// invokeReplace runs the last one registered in place of the standard logic.
package kd.wtc.wtbs.business.extplugin;

import java.util.List;
import java.util.function.Consumer;

public class WTCPluginProxy<T> {
    private final Class<T> pluginType;
    private final List<Object> plugins;

    WTCPluginProxy(Class<T> pluginType, List<Object> plugins) {
        this.pluginType = pluginType;
        this.plugins = plugins;
    }

    public boolean hasPlugin() {
        return !plugins.isEmpty();
    }

    public void invokeReplace(Consumer<T> call) {
        if (hasPlugin()) {
            call.accept(pluginType.cast(plugins.get(plugins.size() - 1)));
        }
    }
}
