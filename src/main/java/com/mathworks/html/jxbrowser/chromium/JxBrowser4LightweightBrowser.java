/*
 * Wraps a minimal browser: a Browser and its AWT component, both obtained through reflection, plus
 * load, script execution and dispose. All instances share one BrowserContext built when the class
 * loads. On Linux the Chromium directory is first checked and swapped for a temp directory if it
 * cannot be used, and on platforms other than Mac a writable resource directory supplies an
 * on-disk cache. Failures during construction surface as a BrowserCreationException.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.BrowserCreationException;
import com.mathworks.html.HtmlPanel;
import com.mathworks.html.Url;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserContext;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.internal.Environment;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;

public class JxBrowser4LightweightBrowser {

    /**
     * Built during static initialization, so setupChromiumDirectory runs before any instance
     * exists; an IOException there yields the default context instead.
     */
    private static final BrowserContext BROWSER_CONTEXT = createBrowserContext();

    private Component fBrowserView;
    private Browser fBrowser;

    public JxBrowser4LightweightBrowser() throws BrowserCreationException {
        try {
            // Each class and method is looked up by name, so a failed lookup or invocation ends in
            // the catch below.
            final Class<?> browserFactoryClass = Class.forName("com.teamdev.jxbrowser.chromium.BrowserFactory");
            final Method createBrowserMethod = browserFactoryClass.getMethod("create", BrowserContext.class);
            fBrowser = (Browser) createBrowserMethod.invoke(null, BROWSER_CONTEXT);


            final Class<?> browserClass = Class.forName("com.teamdev.jxbrowser.chromium.Browser");
            final Method getViewMethod = browserClass.getMethod("getView");
            final Object browserView = getViewMethod.invoke(fBrowser);

            final Class<?> browserViewClass = Class.forName("com.teamdev.jxbrowser.chromium.BrowserView");
            final Method getComponentMethod = browserViewClass.getMethod("getComponent");
            fBrowserView = (Component) getComponentMethod.invoke(browserView);
        }
        catch (final Throwable t) {
            // Throwable is caught, so errors as well as exceptions become an INSTANTIATION_ERROR
            // with the cause attached.
            throw new BrowserCreationException(BrowserCreationException.Reason.INSTANTIATION_ERROR, t);
        }
    }


    private static BrowserContext createBrowserContext() {
        try {
            setupChromiumDirectory();
            final File cacheDir = getCacheDir();
            return cacheDir == null ? BrowserContext.defaultContext() : new BrowserContext(cacheDir.getAbsolutePath());
        }
        catch (final IOException e) {
            return BrowserContext.defaultContext();
        }
    }

    private static void setupChromiumDirectory() throws IOException {
        // Only Linux checks the directory; if it is unset, cannot be created or is not writable, a
        // fresh temp directory replaces it.
        if (Environment.isLinux() && !validateChromiumDirectory()) {
            useTempDirForChromium();
        }
    }

    private static boolean validateChromiumDirectory() {
        final String chromiumDir = BrowserPreferences.getChromiumDir();
        if ((chromiumDir == null) || chromiumDir.isEmpty()) {
            // If the chromiumDir is not set, a temp dir is used instead
            return false;
        }
        final File chromiumDirFile = new File(chromiumDir);
        // If the chromium directory does not exist, attempt to create it
        if (!chromiumDirFile.exists()) {
            // The directory counts as usable only if mkdirs reports that it created the path.
            return chromiumDirFile.mkdirs();
        }
        // Otherwise, check whether it is writable
        return chromiumDirFile.canWrite();
    }

    private static void useTempDirForChromium() throws IOException {
        // Change the chromium directory to a temp directory when the configured one is not usable
        BrowserPreferences.setChromiumDir(Files.createTempDirectory("jxbrowser-chromium").toAbsolutePath().toString());
    }

    private static File getCacheDir() {
        if (Environment.isMac()) {
            // No on-disk cache on Mac
            return null;
        }
        final File resourceDir = HtmlPanel.getResourceDirectory();
        if (!resourceDir.exists() || !resourceDir.isDirectory() || !resourceDir.canWrite()) {
            // If we can't use the resource dir, don't use an on-disk cache
            return null;
        }
        final File cacheDir = new File(resourceDir, "cache");
        // mkdir rather than mkdirs is enough because the parent resource directory was checked
        // above.
        if (!cacheDir.exists() && !cacheDir.mkdir()) {
            // If we can't create the cache directory, don't use an on-disk cache
            return null;
        }
        return cacheDir;
    }


    public Component getComponent() {
        return fBrowserView;
    }

    public void load(final String urlString) {
        // load and executeScript rely on the constructor having set fBrowser, which only happens
        // if construction did not throw.
        fBrowser.loadURL(urlString);
    }

    public void load(final Url url) {
        load(url.toString());
    }

    public void executeScript(final String script) {
        fBrowser.executeJavaScript(script);
    }

    public void dispose() {
        // The isDisposed check lets dispose be called more than once.
        if (!fBrowser.isDisposed()) {
            fBrowser.dispose();
        }
    }

}
