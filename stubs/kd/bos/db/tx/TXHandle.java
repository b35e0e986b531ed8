// Stand-in for the host platform's transaction handle. Closing the handle that began a
// transaction ends it; if any handle of the transaction was marked for rollback, the store is put
// back as it was when the transaction began and the SQL statements run in it are undone, else
// they are committed.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.MemoryStore;

public class TXHandle implements AutoCloseable {
    private final TXHandle owner;
    private final Map<String, LinkedHashMap<Long, DynamicObject>> snapshot;
    private final Map<String, Connection> connections = new HashMap<>();
    private boolean rollback;

    TXHandle(TXHandle owner) {
        this.owner = owner;
        this.snapshot = owner == null ? MemoryStore.snapshot() : null;
    }

    public void markRollback() {
        (owner == null ? this : owner).rollback = true;
    }

    /** The transaction's own connection to a database route, opened on first use. */
    public Connection connection(String route, Function<String, Connection> open) {
        return (owner == null ? this : owner).connections.computeIfAbsent(route, open);
    }

    @Override
    public void close() {
        if (owner == null) {
            TX.end(this);
            if (rollback) {
                MemoryStore.restore(snapshot);
            }
            for (Connection connection : connections.values()) {
                try (connection) {
                    if (rollback) {
                        connection.rollback();
                    } else {
                        connection.commit();
                    }
                } catch (SQLException e) {
                    throw new IllegalStateException(e.getMessage(), e);
                }
            }
        }
    }
}
