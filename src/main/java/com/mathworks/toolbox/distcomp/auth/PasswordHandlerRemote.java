package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.storage.CredentialStorageException;

import java.rmi.RemoteException;

/**
 * Interface that allows us to keep a bunch of functionality on the server.
 */
public interface PasswordHandlerRemote {

    /**
     * @param user whose existence we wish to check
     * @return whether the user currently exists in the store
     */
    boolean userExists(UserIdentity user) throws RemoteException, CredentialStorageException;

    /**
     * @param user to add to the store
     * @param token containing password to map to the user
     */ 
    void addNewUser(UserIdentity user, CredentialProviderLocal token) throws AuthorisationFailedException, RemoteException, CredentialStorageException;

    /**
     * Set the password for the single admin user
     * 
     * @param credentialProvider containing plaintext password to set the admin password to
     */
    void addAdminUser(CredentialProviderLocal credentialProvider) throws AuthorisationFailedException, RemoteException, CredentialStorageException;

    /**
     * Replace a user's password with a new one.
     * 
     * @param user whose username and password we're replacing
     * @param oldCredentialProvider wrapping RMI service supplying current credentials
     * @param newCredentialProvider wrapping RMI service supplying replacement credentials
     */
    void changeCredentialsOfExistingUser(UserIdentity user,
                                         CredentialProviderLocal oldCredentialProvider,
                                         CredentialProviderLocal newCredentialProvider)
        throws AuthorisationFailedException, RemoteException, CredentialStorageException;

    /**
     * Returns the user known to have been the most recent successfully
     * authenticated admin user.
     * 
     * @return user identity that has most recently logged in as admin
     */
    UserIdentity getAdminUserIdentity() throws RemoteException;

}
