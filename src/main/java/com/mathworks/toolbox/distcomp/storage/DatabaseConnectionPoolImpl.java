/*
 * Pools JDBC connections to one database URL. openConnectionToDatabase reuses the most recently
 * handed-back idle connection that still validates, and otherwise opens a new one. closeConnection
 * keeps an open connection idle while fewer than MAX_IDLE are held. Both methods are synchronized
 * because they share the idle deque.
 */
package com.mathworks.toolbox.distcomp.storage;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Properties;

/**
 * Connections to the job manager's database, by JDBC URL, user and password. A connection that
 * is handed back is kept open for the next caller, up to a few idle connections.
 */
public class DatabaseConnectionPoolImpl implements DatabaseConnectionPool {

    private static final int MAX_IDLE = 4;

    private final String fUrl;
    private final Properties fProperties = new Properties();
    private final Deque<Connection> fIdle = new ArrayDeque<Connection>();

    public DatabaseConnectionPoolImpl(final String url, final String user, final char[] password) {
        fUrl = url;
        // User and password must be non-null: Properties rejects null values, and new String fails
        // on a null array.
        fProperties.setProperty("user", user);
        fProperties.setProperty("password", new String(password));
    }

    @Override
    public synchronized Connection openConnectionToDatabase() throws StorageInitException {
        while (!fIdle.isEmpty()) {
            final Connection idle = fIdle.pop();
            try {
                // Waits up to 5 seconds; a connection that fails the check or throws is dropped
                // and the next one is tried.
                if (idle.isValid(5)) {
                    return idle;
                }
            } catch (SQLException e) {
                // not valid: dropped
            }
        }
        try {
            return DriverManager.getConnection(fUrl, fProperties);
        } catch (SQLException e) {
            throw new StorageInitException(JobStorageErrorCode.OpenDatabaseError, e, fUrl);
        }
    }

    @Override
    public synchronized void closeConnection(final Connection conn) throws StorageException {
        try {
            // Example: with 4 idle, a fifth handed back is closed instead; a closed connection is
            // never kept.
            if (fIdle.size() < MAX_IDLE && !conn.isClosed()) {
                fIdle.push(conn);
            } else {
                conn.close();
            }
        } catch (SQLException e) {
            throw new StorageException(JobStorageErrorCode.CloseDatabaseError, e);
        }
    }
}
