/*
 * Creates one pool data source and fills its inner plain data source from the reference's address
 * entries, matched by type name and read as string content; unmatched types are skipped. The
 * reference's class name then picks which of the two objects to return.
 */
package ctree.jdbcx;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * Rebuilds a data source from the Reference that its getReference made; anything else gives null.
 */
public class CtreeObjectFactory implements ObjectFactory {
    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment) {
        if (!(obj instanceof Reference ref)) {
            return null;
        }
        CtreeConnectionPoolDataSource poolDataSource = new CtreeConnectionPoolDataSource();
        CtreeDataSource dataSource = poolDataSource.dataSource;
        for (var addrs = ref.getAll(); addrs.hasMoreElements();) {
            RefAddr addr = addrs.nextElement();
            // The cast assumes string content, as a StringRefAddr carries; any other content type
            // throws ClassCastException.
            String value = (String) addr.getContent();
            switch (addr.getType()) {
                case "serverName" -> dataSource.setServerName(value);
                case "dataSourceName" -> dataSource.setDataSourceName(value);
                case "databaseName" -> dataSource.setDatabaseName(value);
                case "user" -> dataSource.setUser(value);
                case "password" -> dataSource.setPassword(value);
                case "portNumber" -> dataSource.setPortNumber(value);
                case "description" -> dataSource.setDescription(value);
            }
        }
        return switch (ref.getClassName()) {
            case "ctree.jdbcx.CtreeDataSource" -> dataSource;
            case "ctree.jdbcx.CtreeConnectionPoolDataSource" -> poolDataSource;
            // An unknown class name gives null even though the settings were already read.
            default -> null;
        };
    }
}
