package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.BrowserListeners;
import com.teamdev.jxbrowser.chromium.CertificateErrorParams;
import com.teamdev.jxbrowser.chromium.LoadHandler;
import com.teamdev.jxbrowser.chromium.LoadParams;

/**
 * Lets every navigation and certificate question pass on to the next handler: pages that ask for
 * a new window reach the panel's new-browser listener through JxBrowserChromiumPopupHandler.
 */
class NewBrowserLoadHandler implements LoadHandler {

    NewBrowserLoadHandler(BrowserListeners browserListeners) {
    }

    @Override
    public boolean onLoad(LoadParams params) {
        return false;
    }

    @Override
    public boolean onCertificateError(CertificateErrorParams params) {
        return false;
    }
}
