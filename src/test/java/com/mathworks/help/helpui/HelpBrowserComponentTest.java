/*
 * Runs the help browser component on a copied doc folder, creating, navigating and disposing it on
 * the Swing event thread. Each navigation waits for a page-changed event before the checks run.
 * The tests cover the doc root's index page, the language parameter added to search pages but
 * hidden from the reported location, and the message for an unknown product.
 */
package com.mathworks.help.helpui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.html.HtmlComponent;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The help-browser job: the component HelpBrowser shows, on a doc folder.
 */
public class HelpBrowserComponentTest {
    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    private HelpBrowserComponent fComponent;

    @After
    public void dispose() throws Exception {
        if (fComponent != null) {
            // Disposal also runs on the event thread. fComponent stays null when open never ran or
            // failed, and then nothing is disposed.
            SwingUtilities.invokeAndWait(() -> fComponent.dispose());
        }
    }

    private void open(File docDir) throws Exception {
        // invokeAndWait returns only after the component has been built on the event thread and
        // fComponent is set.
        SwingUtilities.invokeAndWait(() -> fComponent = new HelpBrowserComponent(docDir.getPath(), true));
    }

    private void load(Runnable navigation) throws Exception {
        final CountDownLatch changed = new CountDownLatch(1);
        final HtmlComponent html = fComponent.getHtmlComponent();
        // The listener is added before the navigation runs, so a page change fired during
        // invokeAndWait is not missed. It stays attached after the wait.
        html.addPageChangedListener(e -> changed.countDown());
        SwingUtilities.invokeAndWait(navigation);
        assertTrue("page loads", changed.await(10, TimeUnit.SECONDS));
        // An empty task queued after the page change lets events already waiting on the event
        // thread run before the assertions read the component.
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test(timeout = 30000)
    public void showsTheDocRootsIndexPage() throws Exception {
        final File docDir = DocFixture.copyDoc(fFolder.newFolder("doc"));
        open(docDir);
        load(() -> fComponent.displayHelp());
        // Only URI paths are compared, so a query or fragment on the current location does not
        // matter.
        assertEquals(new File(docDir, "index.html").toURI().getPath(), new java.net.URI(fComponent.getCurrentLocation()).getPath());
        assertEquals("Documentation Home", fComponent.getHtmlComponent().getTitle());
    }

    @Test(timeout = 30000)
    public void searchPagesGetTheDocLanguageWhichTheUserDoesNotSee() throws Exception {
        final File docDir = DocFixture.copyDoc(fFolder.newFolder("doc"));
        open(docDir);
        final String searchPage = new File(docDir, "templates/searchresults.html").toURI() + "?qdoc=plot";
        load(() -> fComponent.setCurrentLocation(searchPage));
        final String loaded = ((com.mathworks.html.HtmlPanel) fComponent.getHtmlComponent()).getCurrentLocation();
        // The panel loads the URL with language=en appended, while the component reports the
        // location as asked, without it.
        assertTrue(loaded, loaded.endsWith("?qdoc=plot&language=en"));
        assertTrue(fComponent.getCurrentLocation(), fComponent.getCurrentLocation().endsWith("?qdoc=plot"));
    }

    @Test(timeout = 30000)
    public void anUnknownTopicShowsItsMessage() throws Exception {
        final File docDir = DocFixture.copyDoc(fFolder.newFolder("doc"));
        open(docDir);
        load(() -> fComponent.displayHelp("nosuch", "topic"));
        assertTrue(fComponent.getHtmlText(), fComponent.getHtmlText().contains("No documentation was found for the product nosuch."));
        // For an unknown product the message names the product, not the topic.
        assertFalse(fComponent.getHtmlText().contains("topic was not found"));
    }
}
