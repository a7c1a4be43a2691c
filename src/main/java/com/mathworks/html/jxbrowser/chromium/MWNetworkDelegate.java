/*
 * Wraps a default NetworkDelegate. Request lifecycle callbacks go to it unchanged, but cookies and
 * authentication are handled here. Cookie reads and writes are allowed for any URL without asking
 * the default delegate. Proxy authentication goes to ProxyHandler with its result negated, and
 * server authentication goes to the default delegate.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.AuthRequiredParams;
import com.teamdev.jxbrowser.chromium.BeforeRedirectParams;
import com.teamdev.jxbrowser.chromium.BeforeSendHeadersParams;
import com.teamdev.jxbrowser.chromium.BeforeSendProxyHeadersParams;
import com.teamdev.jxbrowser.chromium.BeforeURLRequestParams;
import com.teamdev.jxbrowser.chromium.Cookie;
import com.teamdev.jxbrowser.chromium.HeadersReceivedParams;
import com.teamdev.jxbrowser.chromium.NetworkDelegate;
import com.teamdev.jxbrowser.chromium.RequestCompletedParams;
import com.teamdev.jxbrowser.chromium.RequestParams;
import com.teamdev.jxbrowser.chromium.ResponseStartedParams;
import com.teamdev.jxbrowser.chromium.SendHeadersParams;

import java.util.List;

class MWNetworkDelegate implements NetworkDelegate {
    
    /**
     * Receives every callback that this class does not handle itself.
     */
    private final NetworkDelegate fDefaultDelegate;
    
    MWNetworkDelegate(NetworkDelegate defaultDelegate) {
        fDefaultDelegate = defaultDelegate;
    }

    @Override
    public void onBeforeURLRequest(BeforeURLRequestParams params) {
        fDefaultDelegate.onBeforeURLRequest(params);
    }

    @Override
    public void onBeforeRedirect(BeforeRedirectParams params) {
        fDefaultDelegate.onBeforeRedirect(params);
    }

    @Override
    public void onBeforeSendHeaders(BeforeSendHeadersParams params) {
        fDefaultDelegate.onBeforeSendHeaders(params);
    }

    @Override
    public void onSendHeaders(SendHeadersParams params) {
        fDefaultDelegate.onSendHeaders(params);
    }

    @Override
    public void onHeadersReceived(HeadersReceivedParams params) {
        fDefaultDelegate.onHeadersReceived(params);
    }

    @Override
    public void onResponseStarted(ResponseStartedParams params) {
        fDefaultDelegate.onResponseStarted(params);
    }

    @Override
    public void onCompleted(RequestCompletedParams params) {
        fDefaultDelegate.onCompleted(params);
    }

    /**
     * Allows every cookie write regardless of URL or cookie list; the default delegate is not
     * asked.
     */
    public boolean onCanSetCookies(String s, List<Cookie> list) {
        return true;
    }

    /**
     * Likewise allows every cookie read without asking the default delegate.
     */
    public boolean onCanGetCookies(String s, List<Cookie> list) {
        return true;
    }

    @Override
    public boolean onAuthRequired(AuthRequiredParams authParams) {
        if (authParams.isProxy()) {
            // Proxy challenges go to ProxyHandler, and its boolean is negated, so Chromium
            // receives the opposite of what ProxyHandler returns.
            return !ProxyHandler.handleProxyAuthentication(authParams);
        }
        // Server, non-proxy challenges are left entirely to the default delegate.
        return fDefaultDelegate.onAuthRequired(authParams);
    }

    @Override
    public void onDestroyed(RequestParams requestParams) {
        fDefaultDelegate.onDestroyed(requestParams);
    }

    @Override
    public void onBeforeSendProxyHeaders(BeforeSendProxyHeadersParams beforeSendProxyHeadersParams) {
        fDefaultDelegate.onBeforeSendProxyHeaders(beforeSendProxyHeadersParams);
    }
}
