// Stand-in for the host platform's id service: unique long ids of this process.
package kd.bos.id;

import kd.bos.orm.impl.MemoryStore;

public class ID {
    private ID() {
    }

    public static long genLongId() {
        return MemoryStore.newId();
    }

    public static long[] genLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = genLongId();
        }
        return ids;
    }
}
