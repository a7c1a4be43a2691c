/*
 * Saves pages to files in two ways and checks the written HTML. A page shown in an HtmlPanel is
 * saved with its stylesheet and image copied into a folder named after the file, each copy
 * numbered in order, while links to other pages become absolute file URIs. Writing directly with
 * HtmlFileWriter and a last argument of true turns a resource it cannot find into an absolute
 * address, leaves fragment links alone, and writes nothing when the target folder is missing. With
 * false, it adds a base tag holding the page address and writes in the charset the page declares.
 */
package com.mathworks.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The save-page job: a page saved with its resources, and the rules of the two ways to keep its
 * references working.
 */
public class HtmlFileWriterTest {
    /**
     * The plot page is taken from the test resources as a plain file path, so those resources must
     * sit in a folder.
     */
    private static final File PLOT = new File(HtmlFileWriterTest.class.getResource("/com/mathworks/help/helpui/doc/plotting/ref/plot.html").getPath());

    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test(timeout = 30000)
    public void savesTheShownPageWithCopiesOfItsResources() throws Exception {
        final HtmlPanel panel = new HtmlPanel();
        final CountDownLatch loaded = new CountDownLatch(1);
        // Counts down on the first page change, and the test waits for that before saving.
        panel.addPageChangedListener(e -> loaded.countDown());
        panel.setCurrentLocation(PLOT.getPath());
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        final File saved = new File(fFolder.getRoot(), "plot.html");
        // Saved before dispose, while the panel still shows the page.
        panel.saveAs(saved);
        panel.dispose();

        final String html = read(saved);
        // Resource copies sit in plot_files beside the saved file, each named with its order of
        // appearance and its original name.
        assertTrue(html, html.contains("href=\"plot_files/1_doc.css\"") && html.contains("src=\"plot_files/2_plot_example.png\""));
        // The copied stylesheet must equal its source, two folders above the page.
        assertEquals(read(new File(PLOT.getParentFile(), "../../styles/doc.css")), read(new File(fFolder.getRoot(), "plot_files/1_doc.css")));
        assertTrue(html, html.contains("href=\"" + new File(PLOT.getParentFile(), "scatter.html").toURI()));
    }

    @Test
    public void aMissingResourceKeepsItsAddressAndABadTargetWritesNothing() throws Exception {
        final String page = "<html><body><img src=\"missing.png\"><a href=\"#top\">top</a></body></html>";
        final File saved = new File(fFolder.getRoot(), "page.html");
        // The page address is the plot page, so the relative missing.png resolves next to it.
        new HtmlFileWriter(saved, page, new FileUrl(PLOT).toString(), true).saveFile();
        assertTrue(read(saved), read(saved).contains("src=\"" + new File(PLOT.getParentFile(), "missing.png").toURI()));
        assertTrue(read(saved).contains("href=\"#top\""));

        final File nowhere = new File(fFolder.getRoot(), "no/such/folder/page.html");
        new HtmlFileWriter(nowhere, page, new FileUrl(PLOT).toString(), true).saveFile();
        // Not even the missing parent folders are created.
        assertFalse(nowhere.getParentFile().exists());
    }

    @Test
    public void aBaseTagKeepsReferencesAndTheDeclaredCharsetIsUsed() throws Exception {
        // The é is one byte in ISO-8859-1 but two in UTF-8, so reading the file back in ISO-8859-1
        // matches only if the declared charset was used.
        final String page = "<html><head><meta charset=\"ISO-8859-1\"></head><body>caf\u00e9 <img src=\"a.png\"></body></html>";
        final File saved = new File(fFolder.getRoot(), "page.html");
        new HtmlFileWriter(saved, page, "https://example.com/help/page.html", false).saveFile();
        final String html = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1);
        // The base tag goes first in the head, before the existing meta tag.
        assertTrue(html, html.startsWith("<html><head><base href=\"https://example.com/help/page.html\"><meta"));
        assertTrue(html, html.contains("caf\u00e9 <img src=\"a.png\">"));
    }
}
