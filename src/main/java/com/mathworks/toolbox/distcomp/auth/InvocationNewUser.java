package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.NewPasswordReturn;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.auth.credentials.store.NoCredentialsException;
import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.rmi.RemoteException;

/**
 * Class which wraps around an actual invocation when we expect the identity may be unknown to the code
 */
public abstract class InvocationNewUser extends AbstractInvocationWithAuth<Object> {

    /**
     * @param userIdentity The identity of the user we're expecting to invoke as.
     */
    public InvocationNewUser(UserIdentity userIdentity) {
        super(userIdentity);
    }

    @Override
    public Object makeInvocation(CredentialStore<AuthenticationToken> credentialSource, 
                                 RemoteAuthorisationModule authModule)
        throws AuthorisationFailedException, RemoteException, MJSException {

        // Prepare to pass the credentials to the server
        CredentialProviderImpl credentialsProvider = makeCredentialProvider();
        // Set before the first invoke() so every attempt uses this provider's proxy.
        setCredentialProvider(credentialsProvider.getProxy());

        // The value of this return will not matter until the method finally block
        NewPasswordReturn pwdRet = null;
        try {
            while (true) {
                try {
                    // Only NoCredentialsException triggers a prompt. Every other failure
                    // propagates at once.
                    return invoke();
                } catch (NoCredentialsException nce) {
                    pwdRet = authModule.promptForNewPassword(getUserIdentity());
                    // The new credentials go into the provider the server reads from, and the next
                    // loop pass retries with them.
                    credentialsProvider.
                        getCredentialStore().
                        putCredentials(pwdRet.getNewCredentials());
                }
            }
        } finally {
            // This also runs on failure. If any prompt returned, the token from the last one is
            // stored and its plain credentials are erased, even when the final invoke() threw.
            if (pwdRet != null) {
                // Store the new token in the appropriate location
                credentialSource.putCredentials(pwdRet.getNewToken(), pwdRet.getRememberChoice());
                // Scrub the in-memory credentials
                pwdRet.getNewCredentials().erase();
            }
            credentialsProvider.unexport();
        }
    }
}
