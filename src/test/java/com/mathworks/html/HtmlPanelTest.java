/*
 * Drives an HtmlPanel with basic actions and the default find handler through page loads, history,
 * find in page, request handling, new windows and a local HTTPS server. Each navigation waits for
 * a page-changed event in a queue filled by a listener added at setup, then flushes the event
 * thread so that what is read afterwards is settled. The panel is created on the event thread
 * before each test and disposed after it.
 */
package com.mathworks.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.toolbox.distcomp.util.security.KeyStoreFactory;
import com.mathworks.toolbox.distcomp.util.security.SSLContextFactory;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The html-panel job: an HtmlPanel with the standard actions, as the host makes one, loading pages,
 * going back and forward, finding text, and handling failed loads and requests.
 */
public class HtmlPanelTest {
    /**
     * The doc fixture folder on the class path, used as a plain folder of pages.
     */
    private static final File DOC = new File(HtmlPanelTest.class.getResource("/com/mathworks/help/helpui/doc").getPath());

    /**
     * Filled by the page-changed listener; load takes one event from it per navigation.
     */
    private final LinkedBlockingQueue<PageChangedEvent> fPages = new LinkedBlockingQueue<PageChangedEvent>();
    private HtmlPanel fPanel;
    private BasicHtmlActions fActions;

    @Before
    public void createPanel() throws Exception {
        // The panel, its actions and the listener are all set up on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            fPanel = new HtmlPanel();
            // The second argument turns each action id into its text through toString.
            fActions = new BasicHtmlActions(fPanel, id -> id.toString());
            fActions.setFindInPageHandler(fPanel.createDefaultFindInPageHandler());
            fPanel.setActions(fActions);
            fPanel.addPageChangedListener(fPages::add);
        });
    }

    @After
    public void disposePanel() {
        fPanel.dispose();
    }

    /**
     * Runs a navigation, waits up to ten seconds for the next page event and returns its new URL,
     * which is null for a generated text page.
     */
    private Url load(Runnable navigation) throws Exception {
        navigation.run();
        final PageChangedEvent event = fPages.poll(10, TimeUnit.SECONDS);
        assertTrue("a page loads", event != null);
        // Two empty tasks on the event thread, so that work queued by the page event, and work
        // that work queued in turn, has run before the caller checks titles or action states.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
        return event.getNewUrl();
    }

    /**
     * The result is read right after findInPage, so the callback must have run by then; otherwise
     * false is returned.
     */
    private boolean find(String text, FindOption... options) {
        final boolean[] found = new boolean[1];
        // EnumSet.of needs a first element, so no options give an empty set; otherwise the first
        // option is passed twice, and the set keeps it once.
        fPanel.findInPage(text, options.length == 0 ? EnumSet.noneOf(FindOption.class) : EnumSet.of(options[0], options), r -> found[0] = r);
        return found[0];
    }

    @Test(timeout = 30000)
    public void loadsGoesBackAndForwardAndFinds() throws Exception {
        final File index = new File(DOC, "index.html");
        final File plot = new File(DOC, "plotting/ref/plot.html");
        assertEquals(new FileUrl(index), load(() -> fPanel.setCurrentLocation(index.getPath())));
        assertEquals("Documentation Home", fPanel.getTitle());
        // The first loaded page has no back entry, even though the panel started on a blank page.
        assertFalse("no back to the blank start page", fPanel.canGoBack());
        load(() -> fPanel.setCurrentLocation(new FileUrl(plot)));
        // A second page makes back possible, and the action's enabled state follows.
        assertTrue(fActions.getBasicActions().get(StandardHtmlActionId.GO_BACK).isEnabled());

        assertEquals(new FileUrl(index), load(() -> fPanel.goBack()));
        assertTrue(fPanel.canGoForward());
        // Back turns off again once history returns to the first page.
        assertFalse(fActions.getBasicActions().get(StandardHtmlActionId.GO_BACK).isEnabled());
        assertEquals(new FileUrl(plot), load(() -> fPanel.goForward()));

        assertTrue(find("line plot"));
        // MATCH_CASE makes the capitalised text miss the lowercase page text.
        assertFalse(find("Line Plot", FindOption.MATCH_CASE));
        // Searching backwards still finds the same text.
        assertTrue(find("line plot", FindOption.SEARCH_BACKWARDS));
        assertFalse(find("zebra"));
    }

    @Test(timeout = 30000)
    public void aMissingPageShowsWhyAndTextUrlsShowTheirText() throws Exception {
        final File missing = new File(DOC, "plotting/ref/nosuch.html");
        // A missing file loads a generated text page, whose event carries no URL.
        assertNull("a text page has no URL", load(() -> fPanel.setCurrentLocation(missing.getPath())));
        // The error text names the missing page by its file URL.
        assertTrue(fPanel.getHtmlText(), fPanel.getHtmlText().contains("The page " + new FileUrl(missing) + " could not be found."));
        load(() -> fPanel.setCurrentLocation("text://<html><head><title>Note</title></head><body>hi</body></html>"));
        assertEquals("Note", fPanel.getTitle());
    }

    @Test(timeout = 30000)
    public void requestsTellWhatAskedForThemAndHandledOnesAreNotLoaded() throws Exception {
        final List<BrowserRequest> requests = new CopyOnWriteArrayList<BrowserRequest>();
        // Every request is recorded, but the handler claims only custom-protocol ones, so only
        // those are kept from loading.
        fPanel.addRequestHandler(request -> requests.add(request) && request.getUrl() instanceof CustomProtocolUrl);
        final File index = new File(DOC, "index.html");
        load(() -> fPanel.setCurrentLocation(index.getPath()));
        // The newest request shows where it came from, here a location set by code.
        assertEquals(BrowserRequest.Origin.SET_LOCATION, requests.get(requests.size() - 1).getOrigin());

        // The Chromium view inside the panel, used to act as the user would.
        final BrowserView view = findView(fPanel.getComponent());
        final File plotting = new File(DOC, "plotting/index.html");
        // A link followed in the browser counts as a link click.
        assertEquals(new FileUrl(plotting), load(() -> view.getBrowser().followLink(new FileUrl(plotting).toString())));
        assertEquals(BrowserRequest.Origin.LINK_CLICK, requests.get(requests.size() - 1).getOrigin());

        // No load is awaited here, because the claimed custom request loads nothing and the panel
        // stays on the plotting page.
        SwingUtilities.invokeAndWait(() -> view.getBrowser().followLink("custom:run(1)"));
        assertEquals("custom", ((CustomProtocolUrl) requests.get(requests.size() - 1).getUrl()).getProtocol());
        assertEquals(new FileUrl(plotting).toString(), fPanel.getCurrentLocation());
    }

    @Test(timeout = 30000)
    public void aLinkToANewWindowGoesToTheNewBrowserListenerAndLoadsInTheNewPanel() throws Exception {
        final LinkedBlockingQueue<PageChangedEvent> newPages = new LinkedBlockingQueue<PageChangedEvent>();
        final List<NewBrowserEvent> requests = new CopyOnWriteArrayList<NewBrowserEvent>();
        // newBrowserRequested returns the result of the list add, which is true, to allow the
        // window; afterNewBrowserCreated hooks the new panel's page events and gives no container.
        fPanel.setNewBrowserListener(new NewBrowserListener() {
            @Override
            public boolean newBrowserRequested(NewBrowserEvent event) {
                return requests.add(event);
            }

            @Override
            public Container afterNewBrowserCreated(NewBrowserEvent event, HtmlPanel htmlPanel) {
                htmlPanel.addPageChangedListener(newPages::add);
                return null;
            }
        });
        final File index = new File(DOC, "index.html");
        load(() -> fPanel.setCurrentLocation(index.getPath()));
        final File plotting = new File(DOC, "plotting/index.html");
        // openPopup asks for a new window, and its page goes to the new panel, not this one.
        SwingUtilities.invokeAndWait(() -> findView(fPanel.getComponent()).getBrowser().openPopup(new FileUrl(plotting).toString()));
        final PageChangedEvent loaded = newPages.poll(10, TimeUnit.SECONDS);
        assertEquals(new FileUrl(plotting), loaded.getNewUrl());
        assertEquals(NewBrowserEvent.NewBrowserType.NEW_WINDOW, requests.get(0).getNewBrowserType());
        // The first panel keeps its page.
        assertEquals(new FileUrl(index).toString(), fPanel.getCurrentLocation());
    }

    @Test(timeout = 30000)
    public void aPageWithAnUntrustedCertificateLoadsWhenItsHostAndPortAreAllowed() throws Exception {
        final char[] password = "secret".toCharArray();
        // The key store holds a certificate for CN=localhost, the host the page is asked from.
        final KeyStore keys = new KeyStoreFactory().createKeyStore("web", password, "CN=localhost", 1);
        // Port 0 lets the system pick a free port on the loopback address.
        final HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(new SSLContextFactory().createServerSSLContext(keys, password)));
        // Every path answers with the same small page, so its title shows that the load got
        // through.
        server.createContext("/", exchange -> {
            final byte[] page = "<html><head><title>Secure</title></head><body>hi</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            final int port = server.getAddress().getPort();
            // Allowed before loading, so the certificate problem is let through and load returns.
            CertificateErrorRules.addHostAndPortToSecurityWhiteList("localhost", port);
            assertEquals("https://localhost:" + port + "/", load(() -> fPanel.setCurrentLocation("https://localhost:" + port + "/")).toString());
            assertEquals("Secure", fPanel.getTitle());
        } finally {
            // Stopped with no delay in finally, so the port is freed even when the load fails.
            server.stop(0);
        }
    }

    /**
     * Searches the component tree depth first for the first BrowserView, or returns null.
     */
    private static BrowserView findView(Component component) {
        if (component instanceof BrowserView) {
            return (BrowserView) component;
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                final BrowserView view = findView(child);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }
}
