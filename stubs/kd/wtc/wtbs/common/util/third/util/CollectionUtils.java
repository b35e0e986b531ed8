// Stand-in for the sibling module's copy of the collection helpers.
package kd.wtc.wtbs.common.util.third.util;

import java.util.Collection;

public class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
