/*
 * Stand-in for the host's widgets: a label of HTML text whose links are handed to a handler when
 * clicked.
 */
package com.mathworks.widgets;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;

public class HyperlinkTextLabel {
    public interface HyperlinkHandler {
        void processHyperlink(String hrefText);
    }

    private final JEditorPane pane;

    public HyperlinkTextLabel(String html, final HyperlinkHandler handler, boolean showContextMenu, String name, String accessibleName) {
        pane = new JEditorPane("text/html", html.startsWith("<html>") ? html : "<html>" + html + "</html>");
        pane.setEditable(false);
        pane.setOpaque(false);
        pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        pane.setFont(UIManager.getFont("Label.font"));
        pane.setName(name);
        pane.getAccessibleContext().setAccessibleName(accessibleName);
        pane.addHyperlinkListener(event -> {
            if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                handler.processHyperlink(event.getDescription());
            }
        });
    }

    public JComponent getComponent() {
        return pane;
    }

    /** Wraps the text at width; the label is no taller than height. */
    public void constrainSize(int width, int height) {
        pane.setSize(new Dimension(width, Short.MAX_VALUE));
        final Dimension preferred = pane.getPreferredSize();
        pane.setPreferredSize(new Dimension(width, Math.min(height, preferred.height)));
    }
}
