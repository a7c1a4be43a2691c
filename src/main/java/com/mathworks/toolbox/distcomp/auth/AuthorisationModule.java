package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;

/**
 * The job manager's check of its users: who they are and whether a token is theirs.
 */
public interface AuthorisationModule {

    /** Adds the token's user with the token's password. */
    void addUser(AuthenticationToken token) throws AuthorisationFailedException;

    /** Lets the token's user through, or throws why not. */
    void authorise(AuthenticationToken token) throws AuthorisationFailedException;
}
