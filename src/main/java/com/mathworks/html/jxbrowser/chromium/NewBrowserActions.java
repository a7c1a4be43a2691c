/*
 * Builds a group with one action when it is constructed. The new-window action takes its label
 * from the panel's resource bundle. It makes a user-requested new-window event for the panel's
 * current location and passes it to JxBrowserChromiumPanel.requestNewBrowser.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.BasicHtmlActions;
import com.mathworks.html.DefaultNewBrowserListener;
import com.mathworks.html.HtmlActionGroup;
import com.mathworks.html.HtmlPanel;
import com.mathworks.html.NewBrowserEvent;
import com.mathworks.html.NewBrowserListener;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;

/**
 * Opens the current page in a new window, through the panel's new-browser listener or, when it
 * has none, a DefaultNewBrowserListener whose window is then sized and shown.
 */
class NewBrowserActions {
    private final HtmlActionGroup fGroup = new HtmlActionGroup(BasicHtmlActions.NEW_BROWSER_ACTIONS);

    NewBrowserActions(final JxBrowserChromiumPanel panel) {
        // Read once, at construction; a missing bundle or key throws MissingResourceException
        // there.
        final ResourceBundle bundle = ResourceBundle.getBundle("com.mathworks.html.resources.RES_HtmlPanel");
        fGroup.addAction(BasicHtmlActions.NEW_WINDOW_ACTION_ID, new AbstractAction(bundle.getString("newbrowser.label.window")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Looked up each time the action runs, so a listener set after construction is
                // still used.
                final NewBrowserListener listener = panel.getBrowserListeners().getNewBrowserListener();
                final NewBrowserEvent event = new NewBrowserEvent(panel.getNavigator().getCurrentLocation(),
                    NewBrowserEvent.NewBrowserType.NEW_WINDOW, NewBrowserEvent.RequestType.USER_REQUEST, true);
                // A ShowingListener is made only when the panel has no listener of its own.
                JxBrowserChromiumPanel.requestNewBrowser(event, listener != null ? listener : new ShowingListener());
            }
        });
    }

    HtmlActionGroup getNewBrowserActionGroup() {
        return fGroup;
    }

    /**
     * Builds on DefaultNewBrowserListener, which only creates the container, and sizes and shows
     * that container so the new window appears.
     */
    private static class ShowingListener extends DefaultNewBrowserListener {
        @Override
        public Container afterNewBrowserCreated(NewBrowserEvent event, HtmlPanel htmlPanel) {
            final Container container = super.afterNewBrowserCreated(event, htmlPanel);
            // Sized before it is shown, so the window first appears at 800 by 600.
            container.setSize(800, 600);
            container.setVisible(true);
            return container;
        }
    }
}
