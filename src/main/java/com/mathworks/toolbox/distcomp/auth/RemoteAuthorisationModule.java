package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.ChangePasswordReturn;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CredentialConsumerFactory;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CurrentTokenReturn;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.NewPasswordReturn;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * Callers retry in loops and may call the prompt methods several times in one invocation. A prompt
 * that throws ends the loop and propagates. The invocation classes treat the results differently.
 * promptForCurrentPassword and promptForTemporaryUserSwitch must return a non-null result whose
 * current token is non-null. promptForNewPassword must return a non-null result with non-null new
 * credentials. A null from promptForChangePassword is tolerated and simply leads to another
 * attempt. Because the interface extends Serializable, the fields of an implementation must be
 * serializable if the module is to be serialized.
 */
public interface RemoteAuthorisationModule extends Serializable {

    /**
     * @param invocation to perform when the user has been authorised
     * @param credentialSource storing tokens for users, to be supplied to the invocation
     * @return result of invocation (null if void)
     */
    public <T> T invokeWithAuth(AbstractInvocationWithAuth<T> invocation,
                                CredentialStore<AuthenticationToken> credentialSource)
        throws AuthorisationFailedException, RemoteException, MJSException;

    /**
     * Blocking UI call to prompt the user for their current remote password.
     * Upon successful execution of this method, the currentToken field of the return
     * will be set for recording in storage.
     *
     * @param user identity of the user to prompt for
     * @param exception reason for the previous failure, or null
     * @return instance of class which will have its currentToken field non-null
     */
    public CurrentTokenReturn promptForCurrentPassword(UserIdentity user, Throwable exception)
        throws AuthorisationFailedException;

    /**
     * Blocking UI call to prompt the user for a new password.
     * Upon successful execution of this method, the newCredentials field of the return
     * will be set for sending to the cluster for the password to be set.
     *
     * @param user identity of the user to prompt for
     * @return instance of class which will have its newCredentials field non-null
     */
    public NewPasswordReturn promptForNewPassword(UserIdentity user)
        throws AuthorisationFailedException;

    /**
     * Blocking UI call to prompt the user for a new password for this user.
     * Upon successful execution of this method, the newCredentials field of the return
     * will be set for sending to the cluster for the password to be changed.
     * 
     * @param userToChange identity of user whose password is about to be changed
     * @param userWhoseCredentialsAreUsed username and password that will be used to change the other user's password
     * @return instance of class which will have its newCredentials field non-null
     */
    public ChangePasswordReturn promptForChangePassword(UserIdentity userToChange,
                                                        UserIdentity userWhoseCredentialsAreUsed)
        throws AuthorisationFailedException;

    /**
     * Blocking UI call to allow the user to switch their current userID temporarily
     * to a known localUser.
     *
     * @param owner identity of the user the invocation was made for
     * @return instance of class which will have its currentToken field non-null
     */
    public CurrentTokenReturn promptForTemporaryUserSwitch(UserIdentity owner)
        throws AuthorisationFailedException;

    /**
     * Perhaps more interactively than {@link #promptForTemporaryUserSwitch}, prompt the
     * user for a new identity, to be swapped in for this authorisation session.
     * 
     * @param currentIdentity that we would ideally like to show to the user
     * @return newly-created identity the user would like us to use for authorisation
     */
    public UserIdentity promptForIdentity(UserIdentity currentIdentity)
        throws AuthorisationFailedException;

    /**
     * @return current dialog factory within the module
     */
    public CredentialConsumerFactory getConsumerFactory();

    /**
     * Override current dialog factory within the module.
     *
     * @param newFactory to use instead of the existing one
     */
    public void setConsumerFactory(CredentialConsumerFactory newFactory);
    
    /**
     * Create an instance of {@link CredentialStore} which this module instance will use
     * for logging on to the cluster.
     * 
     * @return newly instantiated {@link CredentialStore} using arguments specified by this module instance
     */
    public CredentialStore<AuthenticationToken> createCredentialStore(String mjsName);

    /**
     * @return copy of this module
     */
    public RemoteAuthorisationModule copy();

}
