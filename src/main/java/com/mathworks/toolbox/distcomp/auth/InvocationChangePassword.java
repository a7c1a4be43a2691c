package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.ChangePasswordReturn;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.rmi.RemoteException;

/**
 * Class which wraps around an actual invocation that changes a user's password
 */
public abstract class InvocationChangePassword extends AbstractInvocationWithAuth<Object> {

    /**
     * The caller whose credentials authorise the change. It is looked up among the users the
     * server reports as already checked.
     */
    private final UserIdentity fInvokingUser;
    /**
     * Not final because each makeInvocation call replaces it with a fresh proxy for that call's
     * old-token store.
     */
    private CredentialProviderLocal fTokenProvider;

    /**
     * Construct this object with default arguments
     */ 
    public InvocationChangePassword(UserIdentity userIdentity,
                                    UserIdentity invokingUser) {
        super(userIdentity);
        fInvokingUser = invokingUser;
    }

    public CredentialProviderLocal getTokenProvider() {
        return fTokenProvider;
    }

    public void setTokenProvider(CredentialProviderLocal newProvider) {
        fTokenProvider = newProvider;
    }

    @Override
    public Object makeInvocation(CredentialStore<AuthenticationToken> credentialSource, 
                                 RemoteAuthorisationModule authModule)
        throws AuthorisationFailedException, RemoteException, MJSException {

        // Prepare to pass the old token to the server
        CredentialProviderImpl oldTokenProvider = makeCredentialProvider();
        // Both proxies are published before the first invoke(), so every attempt carries the
        // old-token and new-credential providers.
        setTokenProvider(oldTokenProvider.getProxy());
        
        // Prepare to pass the new credentials to the server
        CredentialProviderImpl newCredentialsProvider = makeCredentialProvider();
        setCredentialProvider(newCredentialsProvider.getProxy());

        // The value of this return will not matter until the method finally block
        ChangePasswordReturn pwdRet = null;
        try {
            // Exits only when invoke() returns or an exception escapes. Each
            // NoAuthorisedUserFoundException that checked the invoking user leads to another
            // prompt and another attempt.
            while (true) {
                try {
                    return invoke();
                } catch (NoAuthorisedUserFoundException naufe) {
                    // We tried all users and none worked
                    if (!naufe.hasUserBeenChecked(fInvokingUser)) {
                        /*
                         * We've not tried invoking as the original caller,
                         * so we can't possibly be authorised; report this as the
                         * actual exception.
                         */
                        throw new UnauthorisedUserException(fInvokingUser);
                    }
                    
                    // We checked a token for the original user, but 
                    // we couldn't be authorised
                    pwdRet = authModule.promptForChangePassword(getUserIdentity(), fInvokingUser);
                    // A null prompt result leaves both stores as they were, so the next attempt
                    // resends the same credentials.
                    if (pwdRet != null) {
                        newCredentialsProvider.
                            getCredentialStore().
                            putCredentials(pwdRet.getNewCredentials());
                        oldTokenProvider.
                            getCredentialStore().
                            putCredentials(pwdRet.getCurrentToken());
                    }
                }
            }
        } finally {
            // This also runs when the method exits by exception. Once any prompt returned a
            // result, the last one entered replaces the stored token for this identity, and its
            // plain credentials are erased.
            if (pwdRet != null) {
                // Forget any old userIDs
                credentialSource.removeUser(getUserIdentity());
                // Store the new token in the appropriate location
                credentialSource.putCredentials(pwdRet.getNewToken(), pwdRet.getRememberChoice());
                // Scrub the in-memory credentials
                pwdRet.getNewCredentials().erase();
            }
            // Both providers are unexported on every exit path, so neither remote provider
            // outlives this call.
            oldTokenProvider.unexport();
            newCredentialsProvider.unexport();
        }
    }
}
