/*
 * Stand-in for the host's sign-in web service client (not rebuilt here): where and through which proxy
 * the service is reached.
 */
package com.mathworks.internal.loginws.client.v2;

public class ClientConfiguration {
    private String endpoint;
    private String proxyHost;
    private int proxyPort;
    private String proxyUser;
    private String proxyPassword;

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public void setProxyUser(String proxyUser) {
        this.proxyUser = proxyUser;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }
}
