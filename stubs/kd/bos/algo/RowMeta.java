// Stand-in for the host platform's columns of a query result.
package kd.bos.algo;

import java.util.List;

public class RowMeta {
    private final List<Field> fields;

    public RowMeta(List<Field> fields) {
        this.fields = fields;
    }

    public int getFieldCount() {
        return fields.size();
    }

    public Field getField(int index) {
        return fields.get(index);
    }
}
