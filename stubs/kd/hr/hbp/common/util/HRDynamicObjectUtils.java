// Stand-in for the HR platform's helpers of dynamic objects.
package kd.hr.hbp.common.util;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class HRDynamicObjectUtils {
    private HRDynamicObjectUtils() {
    }

    /** Copies the values of every property of the source but the ignored ones onto the target. */
    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoreProps) {
        for (IDataEntityProperty property : source.getDynamicObjectType().getProperties()) {
            if (!ignoreProps.contains(property.getName())) {
                target.set(property.getName(), source.get(property.getName()));
            }
        }
    }
}
