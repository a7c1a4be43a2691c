/*
 * Keeps the added web applications in a LinkedHashMap, so they stay in the order in which each URL
 * name was first added. addWebApp is synchronized, so adds from several threads do not interleave.
 */
package com.mathworks.matlabserver.connectorcommon.embeddedwebserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The web applications added to the web server: each URL name with the source (a folder or war
 * file) it is served from. A later add under the same URL name replaces the earlier one.
 */
public class WebAppRegistry {

    private final Map<String, String> webApps = new LinkedHashMap<String, String>();

    public synchronized void addWebApp(String urlName, String sourceName) {
        webApps.put(urlName, sourceName);
    }
}
