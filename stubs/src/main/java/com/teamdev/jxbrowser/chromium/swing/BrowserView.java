/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): the Swing component of a browser. It shows the page through Swing's HTML
 * support and passes link clicks, form submissions, link hovers, right clicks and the selected
 * text to its browser.
 */
package com.teamdev.jxbrowser.chromium.swing;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.StringReader;
import java.net.URI;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.html.FormSubmitEvent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Draws the page with Swing's JEditorPane HTML kit, from the URL and HTML the browser reports
 * after each finished frame load, unlike JxBrowser, whose BrowserView shows the Chromium engine's
 * own rendering; scripts do not run, and only the HTML and CSS that Swing's kit supports are
 * shown.
 */
public class BrowserView extends JPanel {
    private final Browser fBrowser;
    private final JEditorPane fPane = new JEditorPane();

    public BrowserView(final Browser browser) {
        super(new BorderLayout());
        fBrowser = browser;
        fPane.setEditable(false);
        fPane.setContentType("text/html");
        ((HTMLEditorKit) fPane.getEditorKit()).setAutoFormSubmission(false);
        fPane.addHyperlinkListener(this::hyperlinkUpdate);
        fPane.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showContextMenu(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showContextMenu(e);
            }
        });
        add(new JScrollPane(fPane), BorderLayout.CENTER);
        browser.setSelectionSource(fPane::getSelectedText);
        browser.addLoadListener(new LoadAdapter() {
            @Override
            public void onFinishLoadingFrame(FinishLoadingEvent event) {
                final String url = browser.getURL();
                final String html = browser.getHTML();
                SwingUtilities.invokeLater(() -> show(url, html));
            }
        });
    }

    public Browser getBrowser() {
        return fBrowser;
    }

    private void show(String url, String html) {
        final HTMLEditorKit kit = (HTMLEditorKit) fPane.getEditorKit();
        final HTMLDocument document = (HTMLDocument) kit.createDefaultDocument();
        document.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
        try {
            if (url.matches("(?i)(file|https?|ftp):.*")) {
                document.setBase(new URL(url));
            }
            kit.read(new StringReader(html), document, 0);
            fPane.setDocument(document);
        } catch (Exception | StackOverflowError e) {
            fPane.setContentType("text/plain");
            fPane.setText(html);
            fPane.setContentType("text/html");
        }
    }

    private void hyperlinkUpdate(HyperlinkEvent e) {
        final String url = resolve(e);
        if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
            fBrowser.setStatus(url);
        } else if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
            fBrowser.setStatus("");
        } else if (e instanceof FormSubmitEvent) {
            final FormSubmitEvent form = (FormSubmitEvent) e;
            if (form.getMethod() == FormSubmitEvent.MethodType.GET) {
                fBrowser.followLink(url.replaceFirst("\\?.*$", "") + "?" + form.getData());
            } else {
                fBrowser.submitForm(url, form.getData());
            }
        } else if ("_blank".equals(getTarget(e))) {
            fBrowser.openPopup(url);
        } else {
            fBrowser.followLink(url);
        }
    }

    /** The href made absolute against the page; custom protocols such as "mailto:" stay as they are. */
    private String resolve(HyperlinkEvent e) {
        final String href = e.getDescription() == null ? String.valueOf(e.getURL()) : e.getDescription().trim();
        if (href.matches("[A-Za-z][A-Za-z0-9+.\\-]+:.*")) {
            return href;
        }
        try {
            return new URI(fBrowser.getURL().replace(" ", "%20")).resolve(new URI(href.replace(" ", "%20"))).toString();
        } catch (Exception ex) {
            return e.getURL() == null ? href : e.getURL().toString();
        }
    }

    private static Object getTarget(HyperlinkEvent e) {
        final Object anchor = e.getSourceElement() == null ? null : e.getSourceElement().getAttributes().getAttribute(HTML.Tag.A);
        return anchor instanceof AttributeSet ? ((AttributeSet) anchor).getAttribute(HTML.Attribute.TARGET) : null;
    }

    private void showContextMenu(MouseEvent e) {
        if (e.isPopupTrigger()) {
            fBrowser.showContextMenu(fPane, e.getPoint());
        }
    }
}
