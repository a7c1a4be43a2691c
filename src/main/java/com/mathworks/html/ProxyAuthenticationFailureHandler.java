/*
 * Receives the browser component, the current proxy settings, and a listener for answering with
 * credentials, possibly later.
 */
package com.mathworks.html;

import java.awt.Component;

/**
 * Asked for new credentials when the proxy refused the ones it was given; answers through the
 * listener.
 */
public interface ProxyAuthenticationFailureHandler {
    void onFailure(Component browser, ProxySettings settings, HtmlDataListener<ProxyCredentials> listener);
}
