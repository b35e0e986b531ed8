// Stand-in for the host platform's transactions on the in-memory store and the SQL routes:
// required() joins the open transaction of this thread or begins one, requiresNew() always begins
// its own.
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;

public class TX {
    private static final ThreadLocal<Deque<TXHandle>> OPEN = ThreadLocal.withInitial(ArrayDeque::new);

    private TX() {
    }

    public static TXHandle required() {
        Deque<TXHandle> open = OPEN.get();
        return open.isEmpty() ? requiresNew() : new TXHandle(open.peek());
    }

    public static TXHandle requiresNew() {
        TXHandle handle = new TXHandle(null);
        OPEN.get().push(handle);
        return handle;
    }

    /** The innermost transaction open on this thread, or null. */
    public static TXHandle current() {
        return OPEN.get().peek();
    }

    static void end(TXHandle handle) {
        OPEN.get().remove(handle);
    }
}
