// Stand-in for the sibling module's extension-plugin registry: the host registers plugins under an
// extension point's name (none are registered by default); a proxy finds them when it is called.
package kd.wtc.wtbs.business.extplugin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class WTCPluginProxyFactory {
    private static final Map<String, List<Object>> PLUGINS = new ConcurrentHashMap<>();

    private WTCPluginProxyFactory() {
    }

    public static <T> WTCPluginProxy<T> create(Class<T> pluginType, String extPointName) {
        return new WTCPluginProxy<>(pluginType, plugins(extPointName));
    }

    public static void register(String extPointName, Object plugin) {
        plugins(extPointName).add(plugin);
    }

    public static void unregisterAll(String extPointName) {
        plugins(extPointName).clear();
    }

    private static List<Object> plugins(String extPointName) {
        return PLUGINS.computeIfAbsent(extPointName, name -> new CopyOnWriteArrayList<>());
    }
}
