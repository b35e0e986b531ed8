// Stand-in for the sibling module's application context: the project parameters are the system
// properties the host set (-Dkey=value or System.setProperty), and a bean is one instance per
// class, made with its no-argument constructor on first request.
package kd.wtc.wtbs.common.helper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WTCAppContextHelper {
    private static final Map<Class<?>, Object> BEANS = new ConcurrentHashMap<>();

    private WTCAppContextHelper() {
    }

    public static ProjectParams getProjectParams() {
        return new ProjectParams();
    }

    public static Object getBean(Class<?> type) {
        return BEANS.computeIfAbsent(type, key -> {
            try {
                java.lang.reflect.Constructor<?> constructor = key.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no bean of " + key.getName(), e);
            }
        });
    }
}
