/*
 * Hands out JDBC connections through openConnectionToDatabase and takes them back through
 * closeConnection.
 */
package com.mathworks.toolbox.distcomp.storage;

import java.sql.Connection;

public interface DatabaseConnectionPool {
    public Connection openConnectionToDatabase() throws StorageInitException;

    public void closeConnection(final Connection conn) throws StorageException;
}
