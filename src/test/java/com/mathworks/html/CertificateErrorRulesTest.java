/*
 * Adds one host and port to the certificate allow list, then asks whether pages with a certificate
 * problem may load. The allowed host and port answer true directly. The same host without that
 * port brings up a dialog, which a helper thread answers by pressing a named button. A file URL is
 * never listed, even with a matching host and port.
 */
package com.mathworks.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The certificate-rules job: pages of allowed hosts and ports load without asking; any other page
 * with an untrusted certificate loads only when the user says so.
 */
public class CertificateErrorRulesTest {

    @Test(timeout = 30000)
    public void allowedHostsLoadAndOthersAskTheUser() throws Exception {
        // The entry is added through a static method, so it stays for the rest of the run.
        CertificateErrorRules.addHostAndPortToSecurityWhiteList("docs.example.com", 8443);
        assertTrue(CertificateErrorRules.isSecurityIssueAllowed(null, Url.parse("https://docs.example.com:8443/help/index.html")));

        // Without a port, https uses its default port, not 8443, so the user is asked and No
        // refuses.
        assertEquals("No", answer("https://docs.example.com/help/index.html", "No").get());
        assertEquals("Yes", answer("https://docs.example.com:9443/help/index.html", "Yes").get());
        assertFalse("only web pages can be allowed", CertificateErrorRules.isUrlWhiteListed(Url.parse("file:///docs.example.com:8443/index.html")));
    }

    /** Asks for the URL and presses the button of the dialog that asks; gives the button if the answer fits. */
    private static AtomicReference<String> answer(String url, String button) throws Exception {
        final AtomicReference<String> pressed = new AtomicReference<String>();
        // The simulated user polls every 50 ms for a showing dialog that has the button, and it
        // stops once it has pressed it; if no dialog ever shows, it runs until the test timeout.
        final Thread user = new Thread(() -> {
            while (pressed.get() == null) {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing()) {
                        final AbstractButton found = findButton(window, button);
                        if (found != null) {
                            pressed.set(button);
                            // pressed is set first so the loop ends; the click itself runs on the
                            // event thread, as Swing requires.
                            SwingUtilities.invokeLater(found::doClick);
                        }
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        user.start();
        // Blocks this thread until the dialog is answered, and the pressed button decides the
        // result.
        final boolean allowed = CertificateErrorRules.isSecurityIssueAllowed(null, Url.parse(url));
        // Joined so the helper thread has finished before the answer is compared.
        user.join();
        // If the result does not fit the pressed button, the value is replaced with a text naming
        // both, which the caller's assertEquals then shows.
        if (allowed != button.equals("Yes")) {
            pressed.set("answer " + allowed + " after " + button);
        }
        return pressed;
    }

    /**
     * Searches the component tree depth first and returns the first button whose text matches
     * exactly, or null.
     */
    private static AbstractButton findButton(Container container, String text) {
        for (Component child : container.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                final AbstractButton found = findButton((Container) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
