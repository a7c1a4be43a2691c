/*
 * Reuses the password module's user table but only checks that the user was added; no hash is ever
 * compared.
 */
package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.AuthorisationModuleConfig;
import com.mathworks.toolbox.distcomp.auth.UnknownUserException;
import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;

/**
 * Full security with passwordless logon: the users the job manager knows are let through without
 * their passwords being checked; users it does not know are refused.
 */
public class AuthorisationModuleGlobalPasswordlessImpl extends AuthorisationModuleWithPasswordImpl {

    public AuthorisationModuleGlobalPasswordlessImpl(final AuthorisationModuleConfig config) {
        super(config);
    }

    @Override
    public void authorise(final AuthenticationToken token) throws AuthorisationFailedException {
        // A known user passes whatever password the token carries, even an empty one, while an
        // unknown user raises UnknownUserException.
        if (!isKnown(token.getUserIdentity())) {
            throw new UnknownUserException(token.getUserIdentity());
        }
    }
}
