// Stand-in for the sibling module's query helper handed to limit-condition plugins: the
// attendance-file scope whose data the plugin may read.
package kd.wtc.wtbs.business.util.ext;

import kd.wtc.wtbs.common.bill.AttfileLimitScope;

public class PreLimitConditionQueryHelper {
    private final AttfileLimitScope scope;

    public PreLimitConditionQueryHelper(AttfileLimitScope scope) {
        this.scope = scope;
    }

    public AttfileLimitScope getScope() {
        return scope;
    }
}
