// Stand-in for the host platform's database access. Each route is an embedded in-memory H2
// database, created on first use from the DDL file db/<route>.sql on the classpath, if any. A
// statement run while a transaction is open on the thread runs on that transaction's connection
// and ends with it; outside a transaction it commits at once.
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.id.ID;
import kd.bos.xdb.QueryTimeout;

public class DB {
    private static final Map<String, Connection> CONNECTIONS = new ConcurrentHashMap<>();

    private DB() {
    }

    public static QueryTimeout timeout(int seconds) {
        return new QueryTimeout();
    }

    /** Unique ids for new rows, the same series as the store's. */
    public static long[] genGlobalLongIds(int count) {
        return ID.genLongIds(count);
    }

    /** Runs the statement with its parameters and gives the count of rows it changed. */
    public static int execute(DBRoute route, String sql, Object... params) {
        try (PreparedStatement statement = prepare(route, sql, params)) {
            statement.execute();
            return statement.getUpdateCount();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** The rows of a query, each as its column values in order. */
    public static List<Object[]> query(DBRoute route, String sql, Object... params) {
        List<Object[]> rows = new ArrayList<>();
        try (PreparedStatement statement = prepare(route, sql, params); ResultSet resultSet = statement.executeQuery()) {
            while (resultSet.next()) {
                Object[] row = new Object[resultSet.getMetaData().getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = resultSet.getObject(i + 1);
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static PreparedStatement prepare(DBRoute route, String sql, Object... params) throws SQLException {
        PreparedStatement statement = connection(route.getRouteKey()).prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }

    private static Connection connection(String route) {
        Connection shared = CONNECTIONS.computeIfAbsent(route, key -> {
            try {
                Connection connection = open(key, true);
                try (InputStream ddl = DB.class.getClassLoader().getResourceAsStream("db/" + key + ".sql"); Statement statement = connection.createStatement()) {
                    if (ddl != null) {
                        statement.execute(new String(ddl.readAllBytes(), StandardCharsets.UTF_8));
                    }
                }
                return connection;
            } catch (SQLException | IOException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        });
        TXHandle tx = TX.current();
        return tx == null ? shared : tx.connection(route, key -> open(key, false));
    }

    private static Connection open(String route, boolean autoCommit) {
        try {
            Connection connection = DriverManager.getConnection("jdbc:h2:mem:" + route + ";DB_CLOSE_DELAY=-1");
            connection.setAutoCommit(autoCommit);
            return connection;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
