// Stand-in for the sibling module's attendance-file scope of a bill's limit check: the attendance
// file versions whose data is pre-loaded for the check.
package kd.wtc.wtbs.common.bill;

import java.util.Set;

public class AttfileLimitScope {
    private final Set<Long> attFileVids;

    public AttfileLimitScope(Set<Long> attFileVids) {
        this.attFileVids = attFileVids;
    }

    public Set<Long> getAttFileVids() {
        return attFileVids;
    }
}
