// Stand-in for the sibling module's application context: the project parameters are the system
// properties the host set (-Dkey=value or System.setProperty).
package kd.wtc.wtbs.common.helper;

public class WTCAppContextHelper {
    private WTCAppContextHelper() {
    }

    public static ProjectParams getProjectParams() {
        return new ProjectParams();
    }
}
