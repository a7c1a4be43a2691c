/*
 * Runs each invocation directly on this side, passing itself as the module to prompt through, and
 * turns every prompt into a call on the current credential consumer factory. It never asks for a
 * different identity and gives every job manager a new single-user store. A change-password prompt
 * asks first for the current credentials and then for the new password.
 */
package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.ChangePasswordReturn;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CredentialConsumerFactory;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CurrentTokenReturn;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.NewPasswordReturn;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.auth.credentials.store.SingleUserCredentialStore;
import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.rmi.RemoteException;

/**
 * The client's side of the job manager's authorisation: runs each invocation with the client's
 * credentials and asks the credential consumer factory for the passwords the job manager wants.
 */
public class ConsumerAuthorisationModule implements RemoteAuthorisationModule {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so it is left out when the module is serialized; a deserialized module holds null
     * here until setConsumerFactory is called, and every prompt needs it set.
     */
    private transient CredentialConsumerFactory fConsumerFactory;

    public ConsumerAuthorisationModule(final CredentialConsumerFactory consumerFactory) {
        fConsumerFactory = consumerFactory;
    }

    @Override
    public <T> T invokeWithAuth(final AbstractInvocationWithAuth<T> invocation,
                                final CredentialStore<AuthenticationToken> credentialSource)
        throws AuthorisationFailedException, RemoteException, MJSException {
        // There is no remote step here: the invocation itself runs and comes back to this module
        // for any prompt.
        return invocation.makeInvocation(credentialSource, this);
    }

    @Override
    public CurrentTokenReturn promptForCurrentPassword(final UserIdentity user, final Throwable exception)
        throws AuthorisationFailedException {
        return fConsumerFactory.getCurrentToken(user, exception);
    }

    @Override
    public NewPasswordReturn promptForNewPassword(final UserIdentity user) throws AuthorisationFailedException {
        return fConsumerFactory.getNewPassword(user);
    }

    @Override
    public ChangePasswordReturn promptForChangePassword(final UserIdentity userToChange,
                                                        final UserIdentity userWhoseCredentialsAreUsed)
        throws AuthorisationFailedException {
        // The current token of the user whose credentials are used is asked for first, with no
        // earlier failure to show, and then the new password of the user being changed; the two
        // may be different users.
        final CurrentTokenReturn current = fConsumerFactory.getCurrentToken(userWhoseCredentialsAreUsed, null);
        final NewPasswordReturn newPassword = fConsumerFactory.getNewPassword(userToChange);
        // The remember choice is taken only from the new-password answer.
        return new ChangePasswordReturn(current.getCurrentToken(), newPassword.getNewCredentials(), newPassword.getRememberChoice());
    }

    @Override
    public CurrentTokenReturn promptForTemporaryUserSwitch(final UserIdentity owner) throws AuthorisationFailedException {
        return fConsumerFactory.getCurrentToken(owner, null);
    }

    @Override
    public UserIdentity promptForIdentity(final UserIdentity currentIdentity) {
        // Keeps the identity as it is; no prompt is shown.
        return currentIdentity;
    }

    @Override
    public CredentialConsumerFactory getConsumerFactory() {
        return fConsumerFactory;
    }

    @Override
    public void setConsumerFactory(final CredentialConsumerFactory newFactory) {
        fConsumerFactory = newFactory;
    }

    @Override
    public CredentialStore<AuthenticationToken> createCredentialStore(final String mjsName) {
        // mjsName is not used; each call gives a new, empty store.
        return new SingleUserCredentialStore<AuthenticationToken>();
    }

    @Override
    public RemoteAuthorisationModule copy() {
        // The copy shares the same factory object, not a copy of it.
        return new ConsumerAuthorisationModule(fConsumerFactory);
    }
}
