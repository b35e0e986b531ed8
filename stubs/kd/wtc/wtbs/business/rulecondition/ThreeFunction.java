// Stand-in for the sibling module's function of three arguments.
package kd.wtc.wtbs.business.rulecondition;

@FunctionalInterface
public interface ThreeFunction<A, B, C> {
    void apply(A a, B b, C c);
}
