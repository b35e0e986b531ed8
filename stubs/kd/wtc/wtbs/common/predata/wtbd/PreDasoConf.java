// Stand-in for the sibling module's preset data-source configs: the boid of each preset
// wtbd_dasoconf, which a host's data set loads with that boid.
package kd.wtc.wtbs.common.predata.wtbd;

public final class PreDasoConf {
    /** 加班数据来源 */
    public static final Long PD_1090_S = 1090L;

    private PreDasoConf() {
    }
}
