/*
 * Declares the two questions that authentication asks of a client: the password in use (after a
 * refusal, with the reason) and a new password. It also gives a constant that answers both with an
 * empty password and no remembering.
 */
package com.mathworks.toolbox.distcomp.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.Erasable;
import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

/**
 * Where a client's passwords come from when the job manager asks for them: a prompt, or a
 * password given beforehand.
 */
public interface CredentialConsumerFactory {

    /** Asks for nothing: users have empty passwords, as where security is off. */
    CredentialConsumerFactory TRIVIAL_FACTORY = new CredentialConsumerFactory() {
        @Override
        public CurrentTokenReturn getCurrentToken(final UserIdentity user, final Throwable problem) {
            // An empty char array stands for the empty password, and false means the answer is not
            // remembered.
            return new CurrentTokenReturn(new AuthenticationToken(user, new Erasable<char[]>(new char[0])), false);
        }

        @Override
        public NewPasswordReturn getNewPassword(final UserIdentity user) {
            // The same empty password, now given as new credentials, so getNewToken on the result
            // yields an empty-password token.
            return new NewPasswordReturn(new PlainCredentials(user, new Erasable<char[]>(new char[0])), false);
        }
    };

    /** @param problem why the last password was refused, or null */
    CurrentTokenReturn getCurrentToken(UserIdentity user, Throwable problem) throws AuthorisationFailedException;

    NewPasswordReturn getNewPassword(UserIdentity user) throws AuthorisationFailedException;
}
