/*
 * Opens a plain session on the sales database and closes it, then expects a wrong password to be
 * refused with an SQLException whose message is printed. It then takes one pooled session,
 * registers a listener that prints on connectionClosed, closes one handle so the listener fires,
 * and ends the physical session.
 */
import ctree.jdbcx.CtreeConnectionPoolDataSource;
import ctree.jdbcx.CtreeDataSource;

import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;

public class Example {
    public static void main(String[] args) throws SQLException {
        CtreeDataSource dataSource = new CtreeDataSource();
        dataSource.setDatabaseName("sales");
        dataSource.getConnection("admin", "secret").close();
        try {
            dataSource.getConnection("admin", "wrong");
        } catch (SQLException e) {
            System.out.println("refused: " + e.getMessage());
        }

        CtreeConnectionPoolDataSource poolDataSource = new CtreeConnectionPoolDataSource();
        poolDataSource.setDatabaseName("sales");
        var pooled = poolDataSource.getPooledConnection("admin", "secret");
        pooled.addConnectionEventListener(new ConnectionEventListener() {
            public void connectionClosed(ConnectionEvent event) { System.out.println("handle closed"); }
            public void connectionErrorOccurred(ConnectionEvent event) { }
        });
        pooled.getConnection().close();
        pooled.close();
    }
}
