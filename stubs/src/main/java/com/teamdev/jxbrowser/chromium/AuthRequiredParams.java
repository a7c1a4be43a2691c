/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): a server or proxy asking for a login.
 */
package com.teamdev.jxbrowser.chromium;

public class AuthRequiredParams extends RequestParams {
    private final boolean fProxy;
    private String fUsername;
    private String fPassword;

    AuthRequiredParams(String url, boolean proxy) {
        super(url);
        fProxy = proxy;
    }

    public boolean isProxy() {
        return fProxy;
    }

    public void setUsername(String username) {
        fUsername = username;
    }

    public void setPassword(String password) {
        fPassword = password;
    }

    String getUsername() {
        return fUsername;
    }

    String getPassword() {
        return fPassword;
    }
}
