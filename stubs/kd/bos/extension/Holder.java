// Stand-in for the host platform's holder of one value.
package kd.bos.extension;

public class Holder<T> {
    private volatile T value;

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
