/*
 * Answers each kind of prompt from one stored password. The flags record which kinds have been
 * answered and are never reset, so each kind is answered at most once in the life of the factory.
 */
package com.mathworks.toolbox.distcomp.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.auth.Erasable;
import com.mathworks.toolbox.distcomp.auth.UnauthorisedUserException;
import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

/**
 * The administrator's password given beforehand (by a script): it answers the first prompt of
 * each kind. Nobody is there to answer again, so a second prompt, which means that the password
 * was refused, refuses the user.
 */
public class AutomatedAdminConsumerFactory implements CredentialConsumerFactory {

    private final char[] fPassword;
    private boolean fCurrentAsked;
    private boolean fNewAsked;

    public AutomatedAdminConsumerFactory(final char[] password) {
        // Stored as given, not copied: later answers are cloned from the caller's array.
        fPassword = password;
    }

    /**
     * Synchronized, so that when two threads ask at once, only one of them receives the password.
     */
    @Override
    public synchronized CurrentTokenReturn getCurrentToken(final UserIdentity user, final Throwable problem)
        throws UnauthorisedUserException {
        if (fCurrentAsked) {
            throw new UnauthorisedUserException(user);
        }
        fCurrentAsked = true;
        // Returns a clone, so erasing the returned token leaves the stored password intact for the
        // other kind of prompt.
        return new CurrentTokenReturn(new AuthenticationToken(user, new Erasable<char[]>(fPassword.clone())), false);
    }

    @Override
    public synchronized NewPasswordReturn getNewPassword(final UserIdentity user) throws UnauthorisedUserException {
        if (fNewAsked) {
            throw new UnauthorisedUserException(user);
        }
        fNewAsked = true;
        return new NewPasswordReturn(new PlainCredentials(user, new Erasable<char[]>(fPassword.clone())), false);
    }
}
