// Stand-in for the host platform's transaction handle. Closing the handle that began a
// transaction ends it; if any handle of the transaction was marked for rollback, the store is put
// back as it was when the transaction began.
package kd.bos.db.tx;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.MemoryStore;

public class TXHandle implements AutoCloseable {
    private final TXHandle owner;
    private final Map<String, LinkedHashMap<Long, DynamicObject>> snapshot;
    private boolean rollback;

    TXHandle(TXHandle owner) {
        this.owner = owner;
        this.snapshot = owner == null ? MemoryStore.snapshot() : null;
    }

    public void markRollback() {
        (owner == null ? this : owner).rollback = true;
    }

    @Override
    public void close() {
        if (owner == null) {
            if (rollback) {
                MemoryStore.restore(snapshot);
            }
            TX.end(this);
        }
    }
}
