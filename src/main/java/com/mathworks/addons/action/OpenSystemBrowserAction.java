/*
 * Opens the event's url in the system web browser by evaluating MATLAB's web command with the
 * -browser option.
 */
package com.mathworks.addons.action;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.util.StringUtils;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public final class OpenSystemBrowserAction implements Action {
    private static final String MESSAGE_FIELD_URL = "url";
    private final Map<String, Object> eventData;

    public OpenSystemBrowserAction(Map<String, Object> eventData) {
        this.eventData = new HashMap(eventData);
    }

    public void perform() {
        openUriInSystemBrowser(this.getUriToBeOpenedInBrowser());
    }

    URI getUriToBeOpenedInBrowser() {
        // URI.create throws IllegalArgumentException for a malformed url and NullPointerException
        // when the key is missing.
        return URI.create((String)this.eventData.get("url"));
    }

    public static void openUriInSystemBrowser(URI uriToOpen) {
        // toASCIIString percent-encodes non-ASCII characters, and single quotes are escaped, so
        // the URI fits inside a single-quoted MATLAB string.
        MvmContext.get().eval("web '" + StringUtils.quoteSingleQuotes(uriToOpen.toASCIIString()) + "' -browser", null, null);
    }
}
