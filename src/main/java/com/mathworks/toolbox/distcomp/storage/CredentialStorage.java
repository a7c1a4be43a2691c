/*
 * Declares the storage contract for user credentials, keyed by user identity and credential role.
 * It covers single and bulk reads, inserts and updates, and deletion by identity, and it extends
 * Storage. Reads report a missing entry with CredentialsNotFoundException, which is separate from
 * the CredentialStorageException used for access failures.
 */
package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.auth.credentials.CredentialRole;
import com.mathworks.toolbox.distcomp.auth.credentials.TransferableCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

import java.util.Map;

public interface CredentialStorage extends Storage {
    /**
     * Retrieves previously-stored credentials from the database.
     */
    public TransferableCredentials getCredentials(final UserIdentity userName,
                                                  final CredentialRole role)
        throws CredentialsNotFoundException, CredentialStorageException;

    /**
     * Retrieves all stored credentials for the given user identity.
     */
    public Map<CredentialRole, TransferableCredentials> getAllCredentials(final UserIdentity userName)
        throws CredentialStorageException, CredentialsNotFoundException;

    /**
     * @exception CredentialStorageException if an error accessing the database occurred
     */
    public void putMultipleCredentials(final Map<CredentialRole, TransferableCredentials> credentials)
        throws CredentialStorageException;

    /**
     * Stores one credential under one role; it is the single-entry form of putMultipleCredentials.
     */
    public void putCredentials(final TransferableCredentials credentials,
                               final CredentialRole role)
        throws CredentialStorageException;
    
    /**
     * Bulk form of updateCredentials, taking one credential per role in a single map.
     */
    public void updateMultipleCredentials(final Map<CredentialRole, TransferableCredentials> credentials)
            throws CredentialStorageException;
    
    public void updateCredentials(final TransferableCredentials credentials, final CredentialRole role)
            throws CredentialStorageException;

    /**
     * Takes only the identity and no role, so it is not limited to one role's entry.
     */
    public void deleteCredentials(final UserIdentity userIdentity)
        throws CredentialStorageException;
}
