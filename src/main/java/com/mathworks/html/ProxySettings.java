/*
 * Each call to getCurrentSettings reads the JVM proxy properties again and captures them in a new
 * immutable object. A property changed later therefore shows up in new instances but not in
 * existing ones.
 */
package com.mathworks.html;

/**
 * The web proxy that browsers use, from the JVM's proxy properties (http.proxyHost,
 * http.proxyPort, http.proxyUser and http.proxyPassword).
 */
public class ProxySettings {
    private final String fHost;
    private final int fPort;
    private final ProxyCredentials fCredentials;

    private ProxySettings(String host, int port, ProxyCredentials credentials) {
        fHost = host;
        fPort = port;
        fCredentials = credentials;
    }

    /** Null when no proxy is set. */
    public static ProxySettings getCurrentSettings() {
        final String host = System.getProperty("http.proxyHost");
        // An empty host counts as no proxy, just like a host property that is not set.
        if (host == null || host.isEmpty()) {
            return null;
        }
        int port = 80;
        try {
            // A missing port property gives "80", and a non-numeric one such as "abc" also leaves
            // the port at 80. Negative or out-of-range numbers are kept as they are parsed.
            port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
        } catch (NumberFormatException e) {
            // The http default port stays.
        }
        final String user = System.getProperty("http.proxyUser");
        // Credentials exist only when a user is set, and a missing password then becomes the empty
        // string.
        final ProxyCredentials credentials = user == null
                ? null : new ProxyCredentials(user, System.getProperty("http.proxyPassword", ""));
        return new ProxySettings(host, port, credentials);
    }

    /** No handler is registered in this program, so failed proxy logins are not asked again. */
    public static ProxyAuthenticationFailureHandler getAuthenticationFailureHandler() {
        return null;
    }

    public String getHost() {
        return fHost;
    }

    public int getPort() {
        return fPort;
    }

    /** Null when no user is set. */
    public ProxyCredentials getCredentials() {
        return fCredentials;
    }
}
