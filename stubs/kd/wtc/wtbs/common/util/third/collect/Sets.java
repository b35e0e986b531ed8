// Stand-in for the sibling module's in-house copy of Guava's Sets, handed on to Guava.
package kd.wtc.wtbs.common.util.third.collect;

import java.util.HashSet;
import java.util.LinkedHashSet;

public class Sets {
    private Sets() {
    }

    @SafeVarargs
    public static <E> HashSet<E> newHashSet(E... elements) {
        return com.google.common.collect.Sets.newHashSet(elements);
    }

    public static <E> HashSet<E> newHashSetWithExpectedSize(int size) {
        return com.google.common.collect.Sets.newHashSetWithExpectedSize(size);
    }

    public static <E> LinkedHashSet<E> newLinkedHashSetWithExpectedSize(int size) {
        return com.google.common.collect.Sets.newLinkedHashSetWithExpectedSize(size);
    }
}
