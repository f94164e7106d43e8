/*
 * Keeps connection settings in fields, builds a jdbc:ctree URL from them, and opens a new
 * CtreeConnection with that URL on each getConnection call. Server, port and description start
 * with defaults, while user, password, database and data source name stay null until set.
 * getReference records the settings under the same names CtreeConnectionPoolDataSource uses, so
 * either class can be rebuilt by the same factory. unwrap and isWrapperFor accept only this
 * object's own runtime class.
 */
package ctree.jdbcx;

import ctree.jdbc.CtreeConnection;
import ctree.jdbc.CtreeError;
import ctree.jdbc.CtreeSQLException;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.ConnectionBuilder;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.ShardingKeyBuilder;
import java.sql.Wrapper;
import java.util.logging.Logger;

import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

public class CtreeDataSource implements DataSource, Referenceable, Serializable, CtreeError, Wrapper {

    public Connection getConnection() throws SQLException {
        // The URL is recomputed on every call, and the stored user and password fields are read
        // directly.
        return new CtreeConnection(getURL(), user, password, "");
    }
    public Connection getConnection(String user, String password) throws SQLException {
        // These parameters shadow the fields of the same name, so the supplied credentials are
        // used and the stored ones are left untouched.
        return new CtreeConnection(getURL(), user, password, "");
    }
    public ConnectionBuilder createConnectionBuilder() throws SQLException {
        throw new CtreeSQLException(26065);
    }
    public ShardingKeyBuilder createShardingKeyBuilder() throws SQLException {
        throw new CtreeSQLException(26065);
    }

    public PrintWriter getLogWriter() throws SQLException {
        // Because the field is transient, this returns null after deserialization until
        // setLogWriter is called again.
        return printWriter;
    }
    public void setLogWriter(PrintWriter out) throws SQLException {
        printWriter = out;
    }
    public void setLoginTimeout(int seconds) throws SQLException {
        loginTimeout = seconds;
    }
    public int getLoginTimeout() throws SQLException {
        return loginTimeout;
    }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public void setDatabaseName(String databaseName) { this.databaseName = databaseName; }
    public void setDataSourceName(String dataSourceName) { this.dataSourceName = dataSourceName; }
    public void setPortNumber(String portNumber) { this.portNumber = portNumber; }
    public void setUser(String user) { this.user = user; }
    public void setPassword(String password) { this.password = password; }
    public void setDescription(String description) { this.description = description; }
    public String getPassword() { return password; }
    public String getUser() { return user; }
    public String getDatabaseName() { return databaseName; }
    public String getDescription() { return description; }
    public String getDataSourceName() { return dataSourceName; }
    public String getServerName() { return serverName; }
    public String getPortNumber() { return portNumber; }
    public String getURL() { return "jdbc:ctree://" + serverName + ":" + portNumber + "/" + databaseName; }
    public Reference getReference() {
        Reference ref = new Reference(getClass().getName(),
                                      "ctree.jdbcx.CtreeObjectFactory", null);
        ref.add(new StringRefAddr("serverName", getServerName()));
        ref.add(new StringRefAddr("dataSourceName",getDataSourceName()));
        ref.add(new StringRefAddr("databaseName", getDatabaseName()));
        ref.add(new StringRefAddr("user",getUser()));
        ref.add(new StringRefAddr("password", getPassword()));
        ref.add(new StringRefAddr("portNumber", getPortNumber()));
        ref.add(new StringRefAddr("description", getDescription()));

        return ref;
    }

    String user;
    /**
     * Held as a string so it can be placed in the URL and the JNDI reference without conversion.
     */
    String portNumber = "6597";
    String password;
    String serverName = "localhost";
    String databaseName;
    String dataSourceName;
    String description = "c-treeACE DataSource";
    int loginTimeout;
    /**
     * PrintWriter is not Serializable, so without transient, serializing this object with a writer
     * set would throw NotSerializableException.
     */
    transient PrintWriter printWriter;


    /**
     * Compares class names exactly, so it returns false for interfaces such as DataSource and for
     * superclasses, and true only for this runtime class.
     */
    public boolean isWrapperFor(Class iface) throws SQLException {
        return (getClass().getName().equals(iface.getName()));
    }
     
     /**
      * Uses the same name test as isWrapperFor; any other class makes it throw CtreeSQLException
      * with code 26094.
      */
     public CtreeDataSource unwrap(Class iface) throws SQLException {
        if (iface.getName().equals(getClass().getName())) {
           return this;
        } else {
           throw new CtreeSQLException(26094);
        }
     }

     /**
      * Always throws, building the exception from the message and SQL state that CtreeSQLException
      * gives for code 26030.
      */
     public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException(CtreeSQLException.getErrorMessage(26030),
                                                  CtreeSQLException.getSQLState(26030),
                                                  26030);
    }
}
