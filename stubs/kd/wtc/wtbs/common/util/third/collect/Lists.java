// Stand-in for the sibling module's in-house copy of Guava's Lists, handed on to Guava.
package kd.wtc.wtbs.common.util.third.collect;

import java.util.ArrayList;
import java.util.LinkedList;

public class Lists {
    private Lists() {
    }

    @SafeVarargs
    public static <E> ArrayList<E> newArrayList(E... elements) {
        return com.google.common.collect.Lists.newArrayList(elements);
    }

    public static <E> ArrayList<E> newArrayList(Iterable<? extends E> elements) {
        return com.google.common.collect.Lists.newArrayList(elements);
    }

    public static <E> ArrayList<E> newArrayListWithCapacity(int capacity) {
        return com.google.common.collect.Lists.newArrayListWithCapacity(capacity);
    }

    public static <E> ArrayList<E> newArrayListWithExpectedSize(int size) {
        return com.google.common.collect.Lists.newArrayListWithExpectedSize(size);
    }

    public static <E> LinkedList<E> newLinkedList() {
        return com.google.common.collect.Lists.newLinkedList();
    }
}
