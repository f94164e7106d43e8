/*
 * Every lookup reads one fixed table of message and SQL state pairs keyed by error number. A
 * number not in the table falls back to General error with state HY000, while the constructor
 * still stores the given number as the vendor code.
 */
package ctree.jdbc;

import java.sql.SQLException;
import java.util.Map;

/**
 * Takes message, SQL state and vendor code from one error number.
 */
public class CtreeSQLException extends SQLException {
    static final Map<Integer, String[]> ERRORS = Map.of(
        26001, new String[] {"Cannot connect to the server", "08001"},
        26002, new String[] {"Login refused by the server", "28000"},
        26030, new String[] {"Feature not supported", "0A000"},
        26065, new String[] {"Builders are not supported", "0A000"},
        26094, new String[] {"Not a wrapper for the given class", "HY000"});
    static final String[] GENERAL_ERROR = {"General error", "HY000"};

    public CtreeSQLException(int errorCode) {
        super(getErrorMessage(errorCode), getSQLState(errorCode), errorCode);
    }

    public static String getErrorMessage(int errorCode) { return ERRORS.getOrDefault(errorCode, GENERAL_ERROR)[0]; }
    public static String getSQLState(int errorCode) { return ERRORS.getOrDefault(errorCode, GENERAL_ERROR)[1]; }
}
