/*
 * Shows a BrowserView in a panel that paints blank until the first frame finishes loading and then
 * paints normally. Disposal is split into two later event-dispatch-thread tasks: first the view is
 * removed from the panel, then the browser is disposed, each while holding the browser's lock.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class JxBrowserChromiumComponent extends JPanel {

    private final Browser fBrowser;
    private boolean fReady = false;

    JxBrowserChromiumComponent(final BrowserView browserView) {
        fBrowser = browserView.getBrowser();
        fBrowser.addLoadListener(new LoadAdapter() {
            @Override
            public void onFinishLoadingFrame(final FinishLoadingEvent finishLoadingEvent) {
                // The listener removes itself after the first finished frame, so readiness is set
                // only once.
                markReady();
                browserView.getBrowser().removeLoadListener(this);
            }
        });
        setLayout(new BorderLayout());
        add(browserView, BorderLayout.CENTER);
    }

    private void markReady() {
        // fReady is set and a repaint requested on the event dispatch thread, where paint reads
        // the flag.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                fReady = true;
                repaint();
            }
        });
    }

    @Override
    public void paint(final Graphics g) {
        if (fReady) {
            super.paint(g);
        }
        else {
            final Dimension size = getSize();
            // Clears the whole panel area instead of painting the child view.
            g.clearRect(0, 0, size.width, size.height);
        }
    }

    void dispose() {
        SwingUtilities.invokeLater(new RemoveRunnable());
    }

    private class RemoveRunnable implements Runnable {
        @Override
        public void run() {
            synchronized (fBrowser) {
                removeAll();
            }
            // Disposal is queued as its own task, so it runs after the removal task has finished.
            SwingUtilities.invokeLater(new DisposeRunnable());
        }
    }

    private class DisposeRunnable implements Runnable {
        @Override
        public void run() {
            synchronized (fBrowser) {
                fBrowser.dispose();
            }
        }
    }

}
