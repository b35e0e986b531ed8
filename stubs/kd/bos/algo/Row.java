// Stand-in for the host platform's query result row: values by column position.
package kd.bos.algo;

public class Row {
    private final Object[] values;

    public Row(Object[] values) {
        this.values = values;
    }

    public Object get(int index) {
        return values[index];
    }
}
