/*
 * Because it is a Runnable, it can run on any thread. run locks the browser and checks that it is
 * still registered as active before running the script.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.HtmlDataListener;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.JSValue;

/**
 * Runs a script in the browser's page. The listener, when there is one, gets the script's value
 * as a string, or null when it has none or the browser is gone.
 */
class JavaScriptRunnable implements Runnable {
    private final Browser fBrowser;
    private final String fScript;
    private final HtmlDataListener<String> fListener;

    JavaScriptRunnable(Browser browser, String script, HtmlDataListener<String> listener) {
        fBrowser = browser;
        fScript = script;
        fListener = listener;
    }

    @Override
    public void run() {
        String result = null;
        synchronized (fBrowser) {
            if (ActiveBrowserRegistry.isActive(fBrowser)) {
                // Without a listener the value is not needed, so the plain execute call is used.
                if (fListener == null) {
                    fBrowser.executeJavaScript(fScript);
                } else {
                    final JSValue value = fBrowser.executeJavaScriptAndReturnValue(fScript);
                    // Only string values are passed on; a number, an object or no value gives
                    // null.
                    result = value != null && value.isString() ? value.getStringValue() : null;
                }
            }
        }
        // The listener is called after the lock is released, so its code never runs while holding
        // the browser lock. It is called even when the browser was inactive.
        if (fListener != null) {
            fListener.dataRetrieved(result);
        }
    }
}
