/*
 * Plugged into the browser as a load handler: onLoad never cancels a load, and onCertificateError
 * asks CertificateErrorRules about the view and the parsed URL.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.CertificateErrorRules;
import com.mathworks.html.Url;
import com.teamdev.jxbrowser.chromium.CertificateErrorParams;
import com.teamdev.jxbrowser.chromium.LoadHandler;
import com.teamdev.jxbrowser.chromium.LoadParams;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

/**
 * Loads a page with an untrusted certificate only when its host and port are on the allow list or
 * the user agrees.
 */
class CertificateHandler implements LoadHandler {
    private final BrowserView fBrowserView;

    CertificateHandler(BrowserView browserView) {
        fBrowserView = browserView;
    }

    @Override
    public boolean onLoad(LoadParams params) {
        return false;
    }

    @Override
    public boolean onCertificateError(CertificateErrorParams params) {
        // Returning true cancels the load, so an allowed issue returns false and the page loads;
        // whatever parseSilently returns, null included, goes to the rules unchecked.
        return !CertificateErrorRules.isSecurityIssueAllowed(fBrowserView, Url.parseSilently(params.getURL()));
    }
}
