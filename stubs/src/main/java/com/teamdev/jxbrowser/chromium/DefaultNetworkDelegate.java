/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): the delegate a context starts with; it sets no credentials.
 */
package com.teamdev.jxbrowser.chromium;

class DefaultNetworkDelegate implements NetworkDelegate {
    public void onBeforeURLRequest(BeforeURLRequestParams params) {
    }

    public void onBeforeRedirect(BeforeRedirectParams params) {
    }

    public void onBeforeSendHeaders(BeforeSendHeadersParams params) {
    }

    public void onSendHeaders(SendHeadersParams params) {
    }

    public void onHeadersReceived(HeadersReceivedParams params) {
    }

    public void onResponseStarted(ResponseStartedParams params) {
    }

    public void onCompleted(RequestCompletedParams params) {
    }

    public boolean onAuthRequired(AuthRequiredParams params) {
        return true;
    }

    public void onDestroyed(RequestParams params) {
    }

    public void onBeforeSendProxyHeaders(BeforeSendProxyHeadersParams params) {
    }
}
