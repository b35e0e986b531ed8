// Stand-in for the sibling module's factory of timing proxies: it builds the target through the
// given constructor; calls on it are not timed.
package kd.wtc.wtbs.common.util.timewatch;

public class TimeWatchDynamicProxyFactory {
    private static final TimeWatchDynamicProxyFactory INSTANCE = new TimeWatchDynamicProxyFactory();

    public static TimeWatchDynamicProxyFactory getInstance() {
        return INSTANCE;
    }

    public Object createProxy(String name, Class<?> targetClass, Class<?>[] argTypes, Object[] args) {
        try {
            return targetClass.getConstructor(argTypes).newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + name, e);
        }
    }
}
