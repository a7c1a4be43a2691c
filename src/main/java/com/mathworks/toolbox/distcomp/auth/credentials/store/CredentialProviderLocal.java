/*
 * Serializable so that it can be sent to another process. Each getCredentials call there goes back
 * to the client for the user's credentials, and the caller's crypto module both travels with the
 * request and decrypts the answer.
 */
package com.mathworks.toolbox.distcomp.auth.credentials.store;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.credentials.TransferableCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * A client's credentials as the process it was passed to reads them: each call asks the client,
 * which sends the user's credentials encrypted for the crypto module given; the module decrypts
 * them here.
 */
public interface CredentialProviderLocal extends Serializable {

    TransferableCredentials getCredentials(UserIdentity user, CryptoModule cryptoModule)
        throws RemoteException, AuthorisationFailedException;
}
