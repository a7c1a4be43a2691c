package com.mathworks.toolbox.distcomp.storage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * CachedPreparedStatement is a helper class that enables optimizing PreparedStatement objects.
 * If an instance is reused, it remembers the previous PreparedStatement and returns that, unless
 * it is still in use.  If it is in use, it instead creates a new PreparedStatement and returns
 * that. In this regard, it behaves just like a PreparedStatement.  However, this class can be
 * used to implement a cache of PreparedStatement instances, so that the ones that are used
 * often remain alive and avoid expensive recompilations.
 */
public abstract class CachedPreparedStatement {
    private String fSqlString;
    private PreparedStatement fStatement;

    // True if fStatement can be used.  Otherwise, users should get a new
    // PreparedStatement instance!
    private boolean fStatementAvailable = true;

    protected CachedPreparedStatement(final String sqlString) {
        fSqlString = sqlString;
    }

    // The synchronized methods are meant to preserve consistency of fStatementAvailable
    // and fStatement!
    protected synchronized PreparedStatement getStatement(final Connection connection)
        throws SQLException {
        // The shared statement is created lazily, on the first call that has a connection.
        if (fStatement == null) {
            fStatement = createStatement(connection);
        }
        // Only one caller at a time holds the shared statement. Other callers get a fresh
        // statement of their own and must hand it back through releaseStatement, which closes it.
        if (fStatementAvailable && fStatement != null) {
            fStatementAvailable = false;
            return fStatement;
        }
        return createStatement(connection);
    }

    protected synchronized void releaseStatement(final PreparedStatement statement)
        throws SQLException {
        // This compares by identity. Only the shared instance is kept for reuse; any other
        // statement is closed.
        if (fStatement == statement) {
            // Bound values are cleared so the next holder does not inherit this caller's
            // parameters.
            fStatement.clearParameters();
            fStatementAvailable = true;
        }
        else {
            statement.close();
        }
    }


    /**
     * Returns null when either the connection or the SQL string is null, so getStatement can
     * return null too.
     */
    private PreparedStatement createStatement(final Connection connection) throws SQLException {
        PreparedStatement statement = null;
        if ((connection != null) && (fSqlString != null)) {
            statement = connection.prepareStatement(fSqlString);
        }
        return statement;
    }
}
