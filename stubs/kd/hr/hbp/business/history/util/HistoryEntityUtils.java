// Stand-in for the HR platform's helper of history-versioned base data.
package kd.hr.hbp.business.history.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HistoryEntityUtils {
    private HistoryEntityUtils() {
    }

    /** The id held by a field: the primary key of a referenced object, or the plain long value. */
    public static Long getDynamicObjectFieldId(DynamicObject object, String field) {
        Object value = object.get(field);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? null : ((Number) value).longValue();
    }
}
