/*
 * Caches one BrowserContext per cache location, so browsers that share a cache directory also
 * share a context. On the first request a context is created, given the default zoom level, and
 * has its network delegate wrapped in an MWNetworkDelegate before it is stored; later requests for
 * the same path return the stored instance as is.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.BrowserContext;
import com.teamdev.jxbrowser.chromium.NetworkDelegate;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BrowserContextRegistry {

    private static final Map<String, BrowserContext> KNOWN_CONTEXTS = new HashMap<String, BrowserContext>();

    private BrowserContextRegistry() {
        // Do not instantiate; utility class.
    }

    public synchronized static BrowserContext getBrowserContext(final File cacheDir) {
        // A null directory maps to the key "default", which createBrowserContext turns into the
        // library's default context; canonical paths let different spellings of one directory
        // share an entry.
        final String cachePath = cacheDir == null ? "default" : getCanonicalPath(cacheDir);
        if (KNOWN_CONTEXTS.containsKey(cachePath)) {
            return KNOWN_CONTEXTS.get(cachePath);
        }
        final BrowserContext context = createBrowserContext(cachePath);
        context.getZoomService().setDefaultZoomLevel(ZoomManager.getDefaultZoomLevel());
        final NetworkDelegate originalDelegate = context.getNetworkService().getNetworkDelegate();
        final MWNetworkDelegate delegate = new MWNetworkDelegate(originalDelegate);
        context.getNetworkService().setNetworkDelegate(delegate);
        // The context is stored only after it is configured, and the method is synchronized, so
        // two threads cannot each create a context for one key.
        KNOWN_CONTEXTS.put(cachePath, context);
        return context;
    }

    private static BrowserContext createBrowserContext(final String cachePath) {
        if (cachePath.equals("default")) {
            return BrowserContext.defaultContext();
        }
        return new BrowserContext(cachePath);
    }

    private static String getCanonicalPath(final File cacheDir) {
        try {
            return cacheDir.getCanonicalPath();
        }
        catch (final IOException ioe) {
            return cacheDir.getAbsolutePath();
        }
    }

}
