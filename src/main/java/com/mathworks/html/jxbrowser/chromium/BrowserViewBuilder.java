package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.HtmlPanel;
import com.mathworks.html.jxbrowser.chromium.debug.ChromiumDebugMode;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserContext;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.internal.ChromiumBuild;
import com.teamdev.jxbrowser.chromium.internal.Environment;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds one BrowserView per call. On Linux the first call also settles the Chromium directory.
 */
public class BrowserViewBuilder {
    private static final String LANG_SWITCH_PATTERN = "--lang=%s";
    private static final String FILE_ACCESS_SWITCH = "--allow-file-access-from-files";

    private static boolean sChromiumInitialized = false;

    private BrowserViewBuilder() {
        // Utility class. Do not instantiate.
    }

    public synchronized static BrowserView createBrowser() {
        final boolean debug = ChromiumDebugMode.isDebuggingEnabled();
        // -1 means no debugging. The same port goes to the switch and to browserCreated, so the
        // two stay in step.
        final int debugPort = debug ? ChromiumDebugMode.getNextDebugPort() : -1;
        // Switches are set before the Browser is built so the new browser is created with them.
        setChromiumSwitches(debugPort);
        final Browser browser = buildBrowser();
        ActiveBrowserRegistry.registerBrowser(browser);
        final BrowserView browserView = new BrowserView(browser);
        ProxyHandler.attachToBrowser(browserView);
        if (debug) {
            ChromiumDebugMode.browserCreated(browserView, debugPort);
        }
        return browserView;
    }

    private static void setChromiumSwitches(final int debugPort) {
        final List<String> switches = new ArrayList<String>();
        switches.add(FILE_ACCESS_SWITCH);
        if (debugPort > -1) {
            switches.add(ChromiumDebugMode.getChromiumSwitch(debugPort));
        }
        // The language comes from the JVM default locale, e.g. "--lang=de" for German. It is not
        // added on Mac.
        if (!Environment.isMac()) {
            final String language = Locale.getDefault().getLanguage();
            switches.add(String.format(LANG_SWITCH_PATTERN, language));
        }
        BrowserPreferences.setChromiumSwitches(switches.toArray(new String[switches.size()]));
    }

    /**
     * Any Throwable, Errors included, falls back to a plain Browser. That browser has no cache
     * directory and no proxy config.
     */
    private static Browser buildBrowser() {
        try {
            setupChromiumDirectory();
            final BrowserContext browserContext = BrowserContextRegistry.getBrowserContext(getCacheDir());
            return new Browser(browserContext, ProxyHandler.getProxyConfig());
        }
        catch (final Throwable e) {
            // On any failure, including errors, fall back to a default browser
            return new Browser();
        }
    }

    /**
     * Does its work once per JVM and only on Linux. If an IOException escapes, the flag stays
     * false and the next call tries again.
     */
    static synchronized void setupChromiumDirectory() throws IOException {
        if (!sChromiumInitialized && Environment.isLinux()) {
            // Check if the chromium directory exists and if it is writable
            if (validateChromiumDirectory()) {
                // Create the chromium version file if it does not exist
                createChromiumVersionFile(new File(BrowserPreferences.getChromiumDir()));
            }
            else {
                // If the directory is not usable, then we change the directory to a temp dir
                useTempDirForChromium();
            }
            sChromiumInitialized = true;
        }
    }

    // Return true if the chromium directory can be used, false otherwise
    private static boolean validateChromiumDirectory() {
        final String chromiumDir = BrowserPreferences.getChromiumDir();
        if ((chromiumDir == null) || chromiumDir.isEmpty()) {
            // If the chromiumDir is not set, a temp dir is used instead
            return false;
        }
        final File chromiumDirFile = new File(chromiumDir);
        // If the chromium directory does not exist, attempt to create it
        if (!chromiumDirFile.exists()) {
            // A directory created here is empty, and it gets its version file afterwards.
            return chromiumDirFile.mkdirs();
        }
        // Otherwise, check if it is writable and the chromium-version.txt file
        return validateExistingChromiumDir(chromiumDirFile);
    }

    // Return true if the existing chromium directory can be used, false otherwise
    private static boolean validateExistingChromiumDir(File chromiumDir) {
        if (!chromiumDir.canWrite()) {
            return false;
        }
        try {
            // Usable if the chromium directory is empty or its version file is current (or it could be cleared)
            return isDirEmpty(chromiumDir.toPath()) || validateExistingChromiumVersion(chromiumDir);
        }
        catch (IOException ioe) {
            return false;
        }
    }

    // Return true if the chromium directory can be used, false otherwise
    private static boolean validateExistingChromiumVersion(File chromiumDir) throws IOException {
        File versionFile = new File(chromiumDir, CHROMIUM_VERSION_FILENAME);
        // Return true if the tracker file is up to date (the chromium version has not changed
        // since the last time). Otherwise remove all contents of the chromium directory.
        if (versionFile.exists() && isCurrentChromiumVersion(versionFile)) {
            return true;
        }
        // A missing or stale version file clears the whole directory. The directory counts as
        // usable only if every entry was deleted.
        return deleteDirectoryContents(chromiumDir);
    }

    private static boolean isCurrentChromiumVersion(File trackerFile) throws IOException {
        final String chromiumVersion = ChromiumBuild.version();
        final byte[] encoded = Files.readAllBytes(trackerFile.toPath());
        final String fileVersion = new String(encoded, "UTF-8");
        // Exact comparison: the file must hold only the version string, with no trailing newline,
        // just as createChromiumVersionFile writes it.
        return chromiumVersion.equals(fileVersion);
    }

    private static boolean deleteDirectoryContents(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for a non-directory or an I/O error; that is treated as nothing to
        // delete.
        if (files == null) {
            return true;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // The result of the recursion is ignored. A failed nested delete still surfaces
                // when the non-empty directory itself fails to delete.
                deleteDirectoryContents(file);
            }
            if (!file.delete()) {
                return false;
            }
        }
        return true;
    }

    private static boolean isDirEmpty(final Path directory) throws IOException {
        // Only the first entry is looked at, and try-with-resources closes the stream.
        try (final DirectoryStream<Path> dirStream = Files.newDirectoryStream(directory)) {
            return !dirStream.iterator().hasNext();
        }
    }

    private static final String CHROMIUM_VERSION_FILENAME = "chromium-version.txt";

    private static void createChromiumVersionFile(File chromiumDir) throws IOException {
        File versionFile = new File(chromiumDir, CHROMIUM_VERSION_FILENAME);
        // An existing file is never overwritten. A stale one was already removed during
        // validation.
        if (!versionFile.exists()) {
            try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(versionFile), "UTF-8"))) {
                writer.write(ChromiumBuild.version());
            }
        }
    }

    /**
     * Each call makes a new temp directory, and none is removed here.
     */
    private static void useTempDirForChromium() throws IOException {
        // Change the chromium directory to a temp directory when the configured one is not usable
        BrowserPreferences.setChromiumDir(Files.createTempDirectory("jxbrowser-chromium").toAbsolutePath().toString());
    }

    /**
     * null means no on-disk cache, which BrowserContextRegistry maps to the "default" context.
     */
    static File getCacheDir() {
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
        // mkdir creates only the last level; the parent was checked above to exist and be
        // writable.
        if (!cacheDir.exists() && !cacheDir.mkdir()) {
            // If we can't create the cache directory, don't use an on-disk cache
            return null;
        }
        return cacheDir;
    }

}
