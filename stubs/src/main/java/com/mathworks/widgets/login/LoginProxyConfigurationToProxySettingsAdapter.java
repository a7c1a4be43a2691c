/*
 * Stand-in for the host's sign-in service client (not rebuilt here): the proxy configuration, here the JVM's
 * http.proxyHost, http.proxyPort, http.proxyUser and http.proxyPassword properties.
 */
package com.mathworks.widgets.login;

public class LoginProxyConfigurationToProxySettingsAdapter implements ProxyConfigurationToProxySettingsAdapter {
    @Override
    public ProxySettings adaptProxyConfiguration() {
        return new ProxySettings(System.getProperty("http.proxyHost"), Integer.getInteger("http.proxyPort", 0),
                System.getProperty("http.proxyUser"), System.getProperty("http.proxyPassword"));
    }
}
