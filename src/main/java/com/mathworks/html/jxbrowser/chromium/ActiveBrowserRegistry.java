/*
 * One static set shared by every panel. Its weak keys let a browser that is no longer referenced
 * drop out even without deactivate. The synchronized wrapper makes each add, contains and remove
 * atomic across threads.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.Browser;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The browsers that may still be used. A browser is active from registerBrowser until deactivate;
 * callers check this, under the browser's lock, before every call into a browser.
 */
final class ActiveBrowserRegistry {
    private static final Set<Browser> ACTIVE = Collections.synchronizedSet(
        Collections.newSetFromMap(new WeakHashMap<Browser, Boolean>()));

    private ActiveBrowserRegistry() {
    }

    static void registerBrowser(Browser browser) {
        ACTIVE.add(browser);
    }

    static boolean isActive(Browser browser) {
        return ACTIVE.contains(browser);
    }

    static void deactivate(Browser browser) {
        ACTIVE.remove(browser);
    }
}
