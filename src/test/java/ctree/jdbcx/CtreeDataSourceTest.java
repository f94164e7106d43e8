/*
 * Starts the login server on the first call to poolDataSource and shares its port through a static
 * field, then gives each test a fresh pool data source holding the matching credentials. The tests
 * check error codes and SQL states for refused logins, failed connects and unsupported calls,
 * handle closes and events on one pooled session, and a round trip through a Reference.
 */
package ctree.jdbcx;

import static org.junit.jupiter.api.Assertions.*;

import ctree.jdbc.CtreeSQLException;

import java.io.*;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.spi.NamingManager;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import stubs.CtreeServerStub;

class CtreeDataSourceTest {
    static String port;

    static CtreeConnectionPoolDataSource poolDataSource() throws Exception {
        if (port == null) {
            // Port 0 takes any free port; the port actually bound is stored as text for
            // setPortNumber.
            port = String.valueOf(CtreeServerStub.start("0", "sales", "admin", "secret").getLocalPort());
        }
        CtreeConnectionPoolDataSource poolDataSource = new CtreeConnectionPoolDataSource();
        poolDataSource.setPortNumber(port);
        poolDataSource.setDatabaseName("sales");
        poolDataSource.setUser("admin");
        poolDataSource.setPassword("secret");
        poolDataSource.setLogWriter(new PrintWriter(System.out));
        return poolDataSource;
    }

    /**
     * Also checks that the SQL state matches the table entry for that code, so a wrong state
     * mapping fails the test too.
     */
    static void assertError(int code, Executable call) {
        SQLException e = assertThrows(SQLException.class, call);
        assertEquals(code, e.getErrorCode());
        assertEquals(CtreeSQLException.getSQLState(code), e.getSQLState());
    }

    @Test
    void getConnectionOpensSessionsWithStoredOrGivenCredentials() throws Exception {
        CtreeDataSource dataSource = poolDataSource().dataSource;
        var stored = dataSource.getConnection();
        // With the stored password now wrong, a successful login proves the explicitly given
        // credentials are the ones sent.
        dataSource.setPassword("wrong");
        var given = dataSource.getConnection("admin", "secret");
        stored.close();
        assertTrue(stored.isClosed());
        assertFalse(given.isClosed());
    }

    @Test
    void refusedLoginsAndFailedConnects() throws Exception {
        CtreeConnectionPoolDataSource poolDataSource = poolDataSource();
        // Null credentials reach the server as empty strings and count as a refused login, 26002,
        // not a connect failure.
        assertError(26002, () -> poolDataSource.getPooledConnection(null, null));
        assertError(26002, () -> poolDataSource.getPooledConnection("admin", "wrong"));
        poolDataSource.setDatabaseName("other");
        assertError(26002, poolDataSource::getPooledConnection);
        // A non-numeric port fails while the URL is parsed and gives 26001, as does port 0.
        poolDataSource.setPortNumber("port");
        assertError(26001, poolDataSource::getPooledConnection);
        poolDataSource.setPortNumber("0");
        assertError(26001, poolDataSource::getPooledConnection);
    }

    @Test
    void pooledConnectionHandsOutHandlesOnOneSession() throws Exception {
        CtreePooledConnection pooled = (CtreePooledConnection) poolDataSource().getPooledConnection();
        List<Object> closedSources = new ArrayList<>();
        ConnectionEventListener listener = new ConnectionEventListener() {
            public void connectionClosed(ConnectionEvent event) { closedSources.add(event.getSource()); }
            public void connectionErrorOccurred(ConnectionEvent event) { }
        };
        pooled.addConnectionEventListener(listener);
        var handle = pooled.getConnection();
        handle.close();
        assertTrue(handle.isClosed());
        assertEquals(List.of(pooled), closedSources);
        // The physical session survives the handle close.
        assertFalse(pooled.connection.isClosed());
        // The forwarded call's 26030 reaches the caller unwrapped.
        assertError(26030, pooled.getConnection()::getAutoCommit);

        pooled.removeConnectionEventListener(listener);
        pooled.getConnection().close();
        assertEquals(1, closedSources.size());
        pooled.close();
        assertTrue(pooled.connection.isClosed());
    }

    @Test
    void refusedCallsAnswerWithTheirErrors() {
        CtreeConnectionPoolDataSource poolDataSource = new CtreeConnectionPoolDataSource();
        assertError(26065, poolDataSource.dataSource::createConnectionBuilder);
        assertError(26065, poolDataSource::createPooledConnectionBuilder);
        // An anonymous subclass that overrides nothing shows that the inherited build throws
        // 26065.
        assertError(26065, new CtreePooledConnectionBuilder() { }::build);
        assertError(26030, poolDataSource::getParentLogger);
        assertError(26094, () -> poolDataSource.dataSource.unwrap(DataSource.class));
    }

    @Test
    void referenceComesBackThroughTheObjectFactory() throws Exception {
        CtreeConnectionPoolDataSource poolDataSource = poolDataSource();
        var poolFound = (CtreeConnectionPoolDataSource) NamingManager.getObjectInstance(poolDataSource.getReference(), null, null, null);
        var found = (CtreeDataSource) NamingManager.getObjectInstance(poolDataSource.dataSource.getReference(), null, null, null);
        // Whole references are compared, so every stored setting must survive the factory; the
        // rebuilt sources must also still log in.
        assertEquals(poolDataSource.getReference(), poolFound.getReference());
        assertEquals(poolDataSource.dataSource.getReference(), found.getReference());
        poolFound.getPooledConnection().close();
        found.getConnection().close();
        // Succeeds only if the pool data source and everything it holds can be serialized; the
        // bytes are discarded.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(poolDataSource);
    }
}
