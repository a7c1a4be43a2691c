package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CurrentTokenReturn;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialTransferException;
import com.mathworks.toolbox.distcomp.auth.credentials.store.NoCredentialsException;
import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.rmi.RemoteException;

/**
 * Class which wraps around an actual invocation, while storing the most recently authorised userID
 */
public abstract class InvocationWithAuth<T> extends AbstractInvocationWithAuth<T> {

    // Basic number of retries for each invocation
    public static final int MAX_ATTEMPTS = 3;

    /**
     * The same provider is reused on every call. makeInvocation is synchronized because it empties
     * and refills this shared store.
     */
    private final CredentialProviderImpl<AuthenticationToken> fCredentialProvider;

    /**
     * Construct this object with default arguments
     * 
     * @param userIdentity The identity of the user we're expecting to invoke as.
     */ 
    public InvocationWithAuth(UserIdentity userIdentity, CredentialProviderImpl<AuthenticationToken> credentialProvider) {
        super(userIdentity);
        fCredentialProvider = credentialProvider;
    }

    @Override
    public synchronized T makeInvocation(CredentialStore<AuthenticationToken> credentialSource, 
                                         RemoteAuthorisationModule authModule)
        throws RemoteException, MJSException {

        // Non-interactive callers get no password retries. Interactive callers get up to 3
        // password prompts, so at most 4 invoke() calls fail for a bad password before the error
        // is thrown.
        int numAttempts = (isInteractive() ? MAX_ATTEMPTS : 0);

        // Make sure we only include the current user's credentials
        // in this invocation
        CredentialProviderImpl<AuthenticationToken> newCredentialProvider = fCredentialProvider;
        // Clearing first ensures that only the tokens now in credentialSource are offered, not
        // those left from an earlier call.
        newCredentialProvider.getCredentialStore().removeAllCredentials();
        newCredentialProvider.getCredentialStore().putAllCredentials(credentialSource.getAllCredentials());
        setCredentialProvider(newCredentialProvider.getProxy());

        // This will not matter until the method finally block
        CurrentTokenReturn tokenRet = null;

        // Tie dialogs back to the original user
        // Permit temp switching if this user goes bad
        UserIdentity currentUser = getUserIdentity();
        try {
            while (true) {
                try {
                    return invoke();
                } catch (NoAuthorisedUserFoundException naufe) {
                    // If the prompt below throws, the finally block then stores nothing rather
                    // than a token the server has already rejected.
                    tokenRet = null; // Forget any token from a previous attempt
                    if (!naufe.hasUserBeenChecked(currentUser)) {
                        // We haven't tried the original user
                        // Maybe ask if they want to try it out
                        if (!isInteractive()) {
                            throw new UnauthorisedUserException(currentUser);
                        }
                        // The switch does not use up a password attempt. From here on, failures
                        // are looked up and prompted for under the substituted identity.
                        tokenRet = authModule.promptForTemporaryUserSwitch(naufe.getOwner());
                        currentUser = tokenRet.getCurrentToken().getUserIdentity();
                    } else {
                        // We checked a token for this user, but they couldn't be authorised
                        AuthorisationFailedException userEx = naufe.getUserException(currentUser);
                        if (userEx instanceof UnknownUserException ||
                            userEx instanceof CredentialTransferException) {
                            // No point in trying again
                            throw userEx;
                        }
                        // numAttempts is 0 for non-interactive callers, so they reach this point
                        // only to throw the user's own exception.
                        if (numAttempts < 1) {
                            throw userEx;
                        }
                        numAttempts--;
                        // A NoCredentialsException is passed as null, so the prompt shows no error
                        // for a user who simply had no stored token.
                        tokenRet = authModule.promptForCurrentPassword(currentUser, (userEx instanceof NoCredentialsException ? null : userEx));
                    }
                    // Supply the token we were given, then try again
                    newCredentialProvider.getCredentialStore().putCredentials(tokenRet.getCurrentToken());
                }
            }
        } finally {
            // Only the token from the most recent prompt is kept. It is stored even if the last
            // invoke() failed with another exception.
            if (tokenRet != null) {
                // Store the correct token in the appropriate location
                credentialSource.putCredentials(tokenRet.getCurrentToken(), tokenRet.getRememberChoice());
            }
        }
    }
}
