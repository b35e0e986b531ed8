// Stand-in for the sibling module's factory of timing proxies: it builds the target through the
// given constructor and logs how long each build took; calls on it are not timed.
package kd.wtc.wtbs.common.util.timewatch;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class TimeWatchDynamicProxyFactory {
    private static final Log LOG = LogFactory.getLog(TimeWatchDynamicProxyFactory.class);
    private static final TimeWatchDynamicProxyFactory INSTANCE = new TimeWatchDynamicProxyFactory();

    public static TimeWatchDynamicProxyFactory getInstance() {
        return INSTANCE;
    }

    public Object createProxy(String name, Class<?> targetClass, Class<?>[] argTypes, Object[] args) {
        long start = System.currentTimeMillis();
        try {
            return targetClass.getConstructor(argTypes).newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + name, e);
        } finally {
            LOG.debug("{} created in {} ms", name, System.currentTimeMillis() - start);
        }
    }
}
