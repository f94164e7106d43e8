/*
 * Parses host, port and database out of a URL, opens a TCP socket there, sends the login as three
 * UTF strings and reads back one boolean verdict. The socket is the only state: it is created
 * unconnected, the constructor connects it, and close and isClosed act on it. Any failure in the
 * constructor closes the socket before the exception leaves, so a refused or failed login leaves
 * nothing open.
 */
package ctree.jdbc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.*;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A session on the server. It runs no SQL: each method but close and isClosed fails with error 26030.
 */
public class CtreeConnection implements Connection {
    /**
     * Created unconnected so close can run even when connect never happens; closing an unconnected
     * Socket is allowed.
     */
    Socket socket = new Socket();

    /**
     * Logs in at the URL's host and port; null credentials go as empty strings. Options are unused.
     */
    public CtreeConnection(String url, String user, String password, String options) throws SQLException {
        String rest = url.substring(url.indexOf("//") + 2);
        int slash = rest.indexOf('/');
        // Searching backward from the slash finds the colon just before the port even if the host
        // holds earlier colons: in the example slash is 14 and colon is 9.
        int colon = rest.lastIndexOf(':', slash);
        try {
            // Host is rest[0, colon) and port rest(colon, slash), here localhost and 5000. A
            // non-numeric port makes parseInt throw NumberFormatException, and a port outside 0 to
            // 65535 makes InetSocketAddress throw; both are IllegalArgumentExceptions and end as
            // 26001 below.
            socket.connect(new InetSocketAddress(rest.substring(0, colon),
                                                 Integer.parseInt(rest.substring(colon + 1, slash))));
            // The order user, password, database must match the order the server reads them in;
            // writeUTF sends each as a two-byte length and modified UTF-8 bytes.
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            // writeUTF cannot take null, so a null becomes an empty string and all three fields
            // are still sent.
            out.writeUTF(Objects.toString(user, ""));
            out.writeUTF(Objects.toString(password, ""));
            // The database name is everything after the first slash, here sales.
            out.writeUTF(rest.substring(slash + 1));
            // Blocks for the one-byte reply; if the server closes without replying, readBoolean
            // throws EOFException, which becomes 26001. The 26002 thrown on refusal is not an
            // IOException or IllegalArgumentException, so the catch below lets it pass unchanged.
            if (!new DataInputStream(socket.getInputStream()).readBoolean()) {
                close();
                throw new CtreeSQLException(26002);
            }
        } catch (IOException | IllegalArgumentException e) {
            close();
            // initCause keeps the original failure attached; the cast is needed because initCause
            // returns Throwable.
            throw (SQLException) new CtreeSQLException(26001).initCause(e);
        }
    }

    public void close() throws SQLException {
        try {
            // Closing an already closed socket does nothing, so close may be called more than
            // once; an IOException is rewrapped as a plain SQLException with vendor code 0.
            socket.close();
        } catch (IOException e) {
            throw new SQLException(e);
        }
    }
    public boolean isClosed() { return socket.isClosed(); }

    /**
     * Builds but does not throw the 26030 exception, so each method below can write throw
     * unsupported(); message and SQL state come from the CtreeSQLException table.
     */
    static SQLFeatureNotSupportedException unsupported() {
        return new SQLFeatureNotSupportedException(CtreeSQLException.getErrorMessage(26030),
                                                   CtreeSQLException.getSQLState(26030), 26030);
    }
    public Statement createStatement() throws SQLException { throw unsupported(); }
    public PreparedStatement prepareStatement(String sql) throws SQLException { throw unsupported(); }
    public CallableStatement prepareCall(String sql) throws SQLException { throw unsupported(); }
    public String nativeSQL(String sql) throws SQLException { throw unsupported(); }
    public void setAutoCommit(boolean autoCommit) throws SQLException { throw unsupported(); }
    public boolean getAutoCommit() throws SQLException { throw unsupported(); }
    public void commit() throws SQLException { throw unsupported(); }
    public void rollback() throws SQLException { throw unsupported(); }
    public DatabaseMetaData getMetaData() throws SQLException { throw unsupported(); }
    public void setReadOnly(boolean readOnly) throws SQLException { throw unsupported(); }
    public boolean isReadOnly() throws SQLException { throw unsupported(); }
    public void setCatalog(String catalog) throws SQLException { throw unsupported(); }
    public String getCatalog() throws SQLException { throw unsupported(); }
    public void setTransactionIsolation(int level) throws SQLException { throw unsupported(); }
    public int getTransactionIsolation() throws SQLException { throw unsupported(); }
    public SQLWarning getWarnings() throws SQLException { throw unsupported(); }
    public void clearWarnings() throws SQLException { throw unsupported(); }
    public Statement createStatement(int type, int concurrency) throws SQLException { throw unsupported(); }
    public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException { throw unsupported(); }
    public CallableStatement prepareCall(String sql, int type, int concurrency) throws SQLException { throw unsupported(); }
    public Map<String, Class<?>> getTypeMap() throws SQLException { throw unsupported(); }
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
    public void setHoldability(int holdability) throws SQLException { throw unsupported(); }
    public int getHoldability() throws SQLException { throw unsupported(); }
    public Savepoint setSavepoint() throws SQLException { throw unsupported(); }
    public Savepoint setSavepoint(String name) throws SQLException { throw unsupported(); }
    public void rollback(Savepoint savepoint) throws SQLException { throw unsupported(); }
    public void releaseSavepoint(Savepoint savepoint) throws SQLException { throw unsupported(); }
    public Statement createStatement(int type, int concurrency, int holdability) throws SQLException { throw unsupported(); }
    public PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability) throws SQLException { throw unsupported(); }
    public CallableStatement prepareCall(String sql, int type, int concurrency, int holdability) throws SQLException { throw unsupported(); }
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException { throw unsupported(); }
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException { throw unsupported(); }
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException { throw unsupported(); }
    public Clob createClob() throws SQLException { throw unsupported(); }
    public Blob createBlob() throws SQLException { throw unsupported(); }
    public NClob createNClob() throws SQLException { throw unsupported(); }
    public SQLXML createSQLXML() throws SQLException { throw unsupported(); }
    public boolean isValid(int timeout) throws SQLException { throw unsupported(); }
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        // The signature only allows SQLClientInfoException, so unsupported() cannot be used here;
        // the null map lists no failed properties.
        throw new SQLClientInfoException(CtreeSQLException.getErrorMessage(26030),
                                         CtreeSQLException.getSQLState(26030), 26030, null);
    }
    /**
     * Calls the single-property form only to throw the same 26030 error; the given properties are
     * ignored.
     */
    public void setClientInfo(Properties properties) throws SQLClientInfoException { setClientInfo(null, null); }
    public String getClientInfo(String name) throws SQLException { throw unsupported(); }
    public Properties getClientInfo() throws SQLException { throw unsupported(); }
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException { throw unsupported(); }
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException { throw unsupported(); }
    public void setSchema(String schema) throws SQLException { throw unsupported(); }
    public String getSchema() throws SQLException { throw unsupported(); }
    public void abort(Executor executor) throws SQLException { throw unsupported(); }
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { throw unsupported(); }
    public int getNetworkTimeout() throws SQLException { throw unsupported(); }
    public <T> T unwrap(Class<T> iface) throws SQLException { throw unsupported(); }
    public boolean isWrapperFor(Class<?> iface) throws SQLException { throw unsupported(); }
}
