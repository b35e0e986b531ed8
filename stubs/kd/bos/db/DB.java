// Stand-in for the host platform's database access.
package kd.bos.db;

import kd.bos.xdb.QueryTimeout;

public class DB {
    private DB() {
    }

    public static QueryTimeout timeout(int seconds) {
        return new QueryTimeout();
    }
}
