// Stand-in for the sibling module's copy of the immutable list, handed on to Guava's.
package kd.wtc.wtbs.common.util.third.collect;

import java.util.AbstractList;
import java.util.List;

public final class ImmutableList<E> extends AbstractList<E> {
    private final List<E> elements;

    private ImmutableList(List<E> elements) {
        this.elements = elements;
    }

    public static <E> ImmutableList<E> of(E element) {
        return new ImmutableList<>(com.google.common.collect.ImmutableList.of(element));
    }

    public static <E> ImmutableList<E> of(E first, E second) {
        return new ImmutableList<>(com.google.common.collect.ImmutableList.of(first, second));
    }

    @Override
    public E get(int index) {
        return elements.get(index);
    }

    @Override
    public int size() {
        return elements.size();
    }
}
