/*
 * Records user, password and sharding keys in protected fields for subclasses to read. Each setter
 * stores its value and returns null instead of the builder, so each setting must be a separate
 * statement rather than a chained call. build always throws.
 */
package ctree.jdbcx;

import ctree.jdbc.CtreeError;
import ctree.jdbc.CtreeSQLException;

import java.sql.SQLException;
import java.sql.ShardingKey;

import javax.sql.PooledConnection;
import javax.sql.PooledConnectionBuilder;

public abstract class CtreePooledConnectionBuilder implements PooledConnectionBuilder, CtreeError {
    protected String username;
    protected String passWord;
    protected ShardingKey shardingKey;
    protected ShardingKey superShardingKey;

    public PooledConnectionBuilder user(String username) {
        this.username = username;
        return null;
    }

    public PooledConnectionBuilder password(String pwd) {
        this.passWord = pwd;
        return null;
    }

    public PooledConnectionBuilder shardingKey(ShardingKey shardingKey) {
        this.shardingKey = shardingKey;
        return null;
    }

    public PooledConnectionBuilder superShardingKey(ShardingKey superShardingKey) {
        this.superShardingKey = superShardingKey;
        return null;
    }

    /**
     * No connection is produced here, even after every setter has been called.
     */
    public PooledConnection build() throws SQLException {
        throw new CtreeSQLException(26065);
    }
}
