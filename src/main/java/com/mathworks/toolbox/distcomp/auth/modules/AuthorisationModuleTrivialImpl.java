/*
 * Both operations are empty, so adding records nothing and every token is authorised without a
 * check.
 */
package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;

/**
 * Security off: every user is let through and nobody needs adding.
 */
public class AuthorisationModuleTrivialImpl implements AuthorisationModule {

    @Override
    public void addUser(final AuthenticationToken token) {
    }

    @Override
    public void authorise(final AuthenticationToken token) {
    }
}
