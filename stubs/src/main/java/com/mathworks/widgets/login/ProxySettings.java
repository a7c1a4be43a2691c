/*
 * Stand-in for the host's sign-in service client (not rebuilt here): the proxy that web requests go through.
 */
package com.mathworks.widgets.login;

public class ProxySettings {
    private final String host;
    private final int port;
    private final String username;
    private final String password;

    public ProxySettings(String host, int port, String username, String password) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    public boolean hasValidProxySettings() {
        return host != null && !host.isEmpty() && port > 0;
    }

    public boolean hasValidAuthenticationSettings() {
        return username != null && !username.isEmpty();
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
