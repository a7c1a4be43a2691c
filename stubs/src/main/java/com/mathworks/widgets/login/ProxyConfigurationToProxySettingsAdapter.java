/*
 * Stand-in for the host's sign-in service client (not rebuilt here): reads a proxy configuration.
 */
package com.mathworks.widgets.login;

public interface ProxyConfigurationToProxySettingsAdapter {
    ProxySettings adaptProxyConfiguration();
}
