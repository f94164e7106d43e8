/*
 * Gives pooled-connection callers the same settings as a plain data source by holding a
 * CtreeDataSource and forwarding every setter and getter to it, so both objects share one set of
 * values. getPooledConnection builds a CtreePooledConnection from the URL the inner source
 * assembles, plus either the stored or the supplied credentials. getReference lets the settings be
 * bound in a JNDI naming service and rebuilt by the named object factory.
 */
package ctree.jdbcx;

import ctree.jdbc.CtreeError;
import ctree.jdbc.CtreeSQLException;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.ShardingKeyBuilder;
import java.util.logging.Logger;

import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;
import javax.sql.PooledConnectionBuilder;

public class CtreeConnectionPoolDataSource implements ConnectionPoolDataSource, Serializable, CtreeError, Referenceable {
    /**
     * Stores server, port, database, credentials, description, login timeout and log writer; it is
     * serialized along with this object, except its transient log writer.
     */
    CtreeDataSource dataSource = new CtreeDataSource();

    public PooledConnection getPooledConnection() throws SQLException {
        // The URL is assembled at call time from the current server, port and database, so setter
        // calls made later affect only connections created afterwards.
        return new CtreePooledConnection(getURL(), getUser(), getPassword());
    }

    public PooledConnection getPooledConnection(String user, String password) throws SQLException {
        // The credentials passed here are used for this connection only; the stored user and
        // password stay unchanged.
        return new CtreePooledConnection(getURL(), user, password);
    }
    public PooledConnectionBuilder createPooledConnectionBuilder() throws SQLException {
        // Builders are not offered here, so callers must use getPooledConnection instead.
        throw new CtreeSQLException(26065);
    }
    public ShardingKeyBuilder createShardingKeyBuilder() throws SQLException {
        throw new CtreeSQLException(26065);
    }

    public PrintWriter getLogWriter() throws SQLException {
        return dataSource.getLogWriter();
    }
    public void setLogWriter(PrintWriter out) throws SQLException {
        dataSource.setLogWriter(out);
    }
    public void setLoginTimeout(int seconds) throws SQLException {
        dataSource.setLoginTimeout(seconds);
    }

    public int getLoginTimeout() throws SQLException {
        return dataSource.getLoginTimeout();
    }
    public void setServerName(String serverName) { dataSource.setServerName(serverName); }
    public void setDatabaseName(String databaseName) { dataSource.setDatabaseName(databaseName); }
    public void setDataSourceName(String dataSourceName) { dataSource.setDataSourceName(dataSourceName); }
    /**
     * The port is kept as a string and copied into the URL unchanged.
     */
    public void setPortNumber(String portNumber) { dataSource.setPortNumber(portNumber); }
    public void setUser(String user) { dataSource.setUser(user); }
    public void setPassword(String password) { dataSource.setPassword(password); }

    public void setDescription(String description) {dataSource.setDescription(description); }
    public String getPassword() { return dataSource.getPassword(); }
    public String getUser() { return dataSource.getUser(); }
    public String getDatabaseName() { return dataSource.getDatabaseName(); }
    public String getDataSourceName() { return dataSource.getDataSourceName(); }
    public String getServerName() { return dataSource.getServerName(); }
    public String getPortNumber() { return dataSource.getPortNumber(); }
    public String getDescription() { return dataSource.getDescription(); }
    public String getURL() { return dataSource.getURL(); }
    public Reference getReference() {
        // The recorded class name is the runtime class, so a subclass records its own name; with a
        // null factory location, the factory class must be loadable locally.
        Reference ref = new Reference(getClass().getName(),
                                      "ctree.jdbcx.CtreeObjectFactory", null);
        // The object factory must look up these exact address type names to rebuild the object,
        // and they match those written by CtreeDataSource.getReference.
        ref.add(new StringRefAddr("serverName", getServerName()));
        ref.add(new StringRefAddr("dataSourceName",getDataSourceName()));
        ref.add(new StringRefAddr("databaseName", getDatabaseName()));
        ref.add(new StringRefAddr("user",getUser()));
        ref.add(new StringRefAddr("password", getPassword()));
        ref.add(new StringRefAddr("portNumber", getPortNumber()));
        ref.add(new StringRefAddr("description", getDescription()));

        return ref;
    }

    /**
     * Always throws, taking the message and SQL state for vendor code 26030 from
     * CtreeSQLException.
     */
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException(CtreeSQLException.getErrorMessage(26030),
                                                  CtreeSQLException.getSQLState(26030),
                                                  26030);
    }
}
