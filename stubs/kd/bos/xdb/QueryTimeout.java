// Stand-in for the host platform's query time limit, set by DB.timeout until it is closed. The
// in-memory store answers at once, so no query waits on it.
package kd.bos.xdb;

public class QueryTimeout implements AutoCloseable {
    @Override
    public void close() {
        // the limit ends here
    }
}
