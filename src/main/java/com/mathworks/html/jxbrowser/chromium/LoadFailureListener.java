/*
 * Turns Chromium frame load failures into the panel's LoadFailure kinds. Each mapped failure goes
 * to the handler that HtmlPanelLoadFailureHandlerMap picks, along with the navigator and the URL
 * that failed. Overrides added later are merged into that map, and failures after that use them.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.BrowserNavigator;
import com.mathworks.html.HtmlPanelLoadFailureHandlerMap;
import com.mathworks.html.LoadFailure;
import com.mathworks.html.LoadFailureHandlerMap;
import com.mathworks.html.Url;
import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.events.NetError;

public class LoadFailureListener extends LoadAdapter {
    
    private final BrowserNavigator fNavigator;
    private final HtmlPanelLoadFailureHandlerMap fHandlerMap;

    public LoadFailureListener(BrowserNavigator navigator) {
        this(navigator, new HtmlPanelLoadFailureHandlerMap());
    }
    
    public LoadFailureListener(BrowserNavigator navigator, HtmlPanelLoadFailureHandlerMap handlerMap) {
        fNavigator = navigator;
        fHandlerMap = handlerMap;
    }

    public void onFailLoadingFrame(FailLoadingEvent event) {
        final LoadFailure loadFailure = getLoadFailureForEvent(event);
        // Failures with no mapping are ignored and reach no handler.
        if (loadFailure != null) {
            fHandlerMap.getHandler(loadFailure).handleLoadFailure(loadFailure, fNavigator, Url.parseSilently(event.getValidatedURL()));
        }
    }
    
    void addLoadFailureHandlers(LoadFailureHandlerMap handlers) {
        fHandlerMap.addOverrides(handlers);
    }

    private static LoadFailure getLoadFailureForEvent(FailLoadingEvent event) {
        try {
            NetError errorCode = event.getErrorCode();
            // Only two codes are mapped: proxy connection failure, and file not found, which
            // becomes PAGE_NOT_FOUND. Every other code falls through to null.
            switch (errorCode) {
                case PROXY_CONNECTION_FAILED:
                    return LoadFailure.PROXY_CONNECTION_FAILED;
                case FILE_NOT_FOUND:
                    return LoadFailure.PAGE_NOT_FOUND;
                default:
            }
        } catch (Exception ignored) {
            // An error code that cannot be read is treated as unmapped.
        }
        return null;
    }
}
