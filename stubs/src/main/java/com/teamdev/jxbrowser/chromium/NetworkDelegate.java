/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): told of each network request; onAuthRequired returns false when it set
 * credentials to log in with.
 */
package com.teamdev.jxbrowser.chromium;

public interface NetworkDelegate {
    void onBeforeURLRequest(BeforeURLRequestParams params);

    void onBeforeRedirect(BeforeRedirectParams params);

    void onBeforeSendHeaders(BeforeSendHeadersParams params);

    void onSendHeaders(SendHeadersParams params);

    void onHeadersReceived(HeadersReceivedParams params);

    void onResponseStarted(ResponseStartedParams params);

    void onCompleted(RequestCompletedParams params);

    boolean onAuthRequired(AuthRequiredParams params);

    void onDestroyed(RequestParams params);

    void onBeforeSendProxyHeaders(BeforeSendProxyHeadersParams params);
}
