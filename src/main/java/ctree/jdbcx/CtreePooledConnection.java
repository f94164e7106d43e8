/*
 * Opens one physical CtreeConnection at construction and hands out proxy handles over it. A handle
 * forwards every call except close and isClosed to the shared session. Its close only flags that
 * handle and tells the registered listeners once, so the session stays open for reuse until this
 * object's close ends it.
 */
package ctree.jdbcx;

import ctree.jdbc.CtreeConnection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * Holds one physical CtreeConnection, which close() ends.
 */
public class CtreePooledConnection implements PooledConnection {
    CtreeConnection connection;
    /**
     * Copy-on-write lets listeners be added or removed, even during a notification, without a
     * ConcurrentModificationException.
     */
    List<ConnectionEventListener> listeners = new CopyOnWriteArrayList<>();

    public CtreePooledConnection(String url, String user, String password) throws SQLException {
        connection = new CtreeConnection(url, user, password, "");
    }

    /**
     * A handle whose close tells the listeners and leaves the session open.
     */
    public Connection getConnection() throws SQLException {
        // A one-element array so the lambda can change the flag; each handle gets its own, so
        // closing one handle leaves the others open.
        boolean[] closed = {false};
        return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
                                                   new Class<?>[] {Connection.class}, (proxy, method, args) -> {
            if (method.getName().equals("isClosed")) {
                return closed[0];
            }
            if (!method.getName().equals("close")) {
                try {
                    return method.invoke(connection, args);
                } catch (InvocationTargetException e) {
                    // Rethrows the connection's own exception, such as the 26030 SQLException,
                    // rather than letting the checked reflection wrapper surface as an
                    // UndeclaredThrowableException.
                    throw e.getCause();
                }
            }
            if (!closed[0]) {
                closed[0] = true;
                // Here this is the pooled connection, so listeners see it as the event source, not
                // the handle; a second close of the same handle sends no event.
                listeners.forEach(listener -> listener.connectionClosed(new ConnectionEvent(this)));
            }
            return null;
        });
    }
    public void close() throws SQLException { connection.close(); }

    public void addConnectionEventListener(ConnectionEventListener listener) { listeners.add(listener); }
    public void removeConnectionEventListener(ConnectionEventListener listener) { listeners.remove(listener); }
    // no statement events
    public void addStatementEventListener(StatementEventListener listener) { }
    public void removeStatementEventListener(StatementEventListener listener) { }
}
