// Stand-in for the HR platform's database helper: a batch runs the statement once per parameter
// row on the route's database.
package kd.hr.hbp.common.util;

import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class HRDBUtil {
    private HRDBUtil() {
    }

    /** The count of rows each parameter row changed. */
    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        return params.stream().mapToInt(row -> DB.execute(route, sql, row)).toArray();
    }
}
