/*
 * Immutable pairing of a user name with its login token; both fields are set once, and null is not
 * rejected.
 */
package com.mathworks.toolbox.distcomp.mwlogin;

public class UserTokenPair {
    private final String fUser;
    private final String fToken;

    public UserTokenPair(final String user, final String token) {
        this.fUser = user;
        this.fToken = token;
    }

    public String getUser() {
        return this.fUser;
    }

    public String getToken() {
        return this.fToken;
    }
}
