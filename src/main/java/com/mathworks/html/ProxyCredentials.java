/*
 * Immutable pair of user name and password for a proxy login; ProxySettings builds it from system
 * properties, and a failure handler can supply one.
 */
package com.mathworks.html;

public class ProxyCredentials {
    private final String fUsername;
    private final String fPassword;

    public ProxyCredentials(String username, String password) {
        fUsername = username;
        fPassword = password;
    }

    public String getUsername() {
        return fUsername;
    }

    public String getPassword() {
        return fPassword;
    }
}
