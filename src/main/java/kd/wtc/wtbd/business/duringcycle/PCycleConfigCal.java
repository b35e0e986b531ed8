/*
 * Exposes a static gen entry point taking a primary-key value.
 */
package kd.wtc.wtbd.business.duringcycle;

public class PCycleConfigCal {
    public static void gen(Object pkValue) {
    }
}
