package com.mathworks.html;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

/**
 * A JLayeredPane that shows the HTML UI component and can place an overlay component in its top
 * right corner. Focus requests and focus listeners are forwarded to the HTML UI component.
 */
public class HtmlPanelOverlayPanel extends JLayeredPane {
    /**
     * Fills the whole pane on the default layer. The top-right component sits above it on the
     * popup layer.
     */
    private final JComponent fComponent;
    private final Component fComponentForFocus;

    // This panel manages only one overlay component at a time, such as the component that allows
    // the user to find text in the HTML content.
    private Component fTopRightComponent;

    public HtmlPanelOverlayPanel(HtmlPanelSupport htmlPanel) {
        fComponent = new JPanel();
        fComponentForFocus = htmlPanel.getComponentForFocus();

        fComponent.setLayout(new BorderLayout());
        fComponent.add(htmlPanel.getComponent(), "Center");
        add(fComponent, JLayeredPane.DEFAULT_LAYER);

        // Must come after fComponentForFocus is assigned, because the overridden addFocusListener
        // below attaches this listener to that component, not to this pane.
        this.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                fComponentForFocus.requestFocusInWindow();
            }
        });
    }

    public void requestFocus() {
        fComponentForFocus.requestFocus();
    }

    public boolean requestFocus(boolean temporary) {
        if (fComponentForFocus instanceof JComponent) {
            return ((JComponent) fComponentForFocus).requestFocus(temporary);
        } else {
            return fComponentForFocus.requestFocusInWindow();
        }
    }

    public boolean requestFocusInWindow() {
        return fComponentForFocus.requestFocusInWindow();
    }

    /**
     * Focus listeners added to this pane end up on the focus component. getFocusListeners reports
     * that component's listeners, including the one added in the constructor.
     */
    public synchronized void addFocusListener(FocusListener l) {
        fComponentForFocus.addFocusListener(l);
    }

    public synchronized void removeFocusListener(FocusListener l) {
        fComponentForFocus.removeFocusListener(l);
    }

    public synchronized FocusListener[] getFocusListeners() {
        return fComponentForFocus.getFocusListeners();
    }

    /**
     * JLayeredPane has no layout manager by default, so children are sized here. Example: pane
     * width 800, preferred width 250, giving x = 800 - 250 - 30 = 520.
     */
    public void doLayout() {
        fComponent.setSize(getWidth(), getHeight());

        if (fTopRightComponent != null) {
            int width = fTopRightComponent.getPreferredSize().width;
            int height = fTopRightComponent.getPreferredSize().height;

            // Keeps a 30 pixel margin from the right edge.
            fTopRightComponent.setBounds(getWidth() - width - 30, 0, width, height);
        }
    }

    /**
     * Replaces any current overlay. The component is wrapped in a panel with a gray border on the
     * left, right and bottom edges only.
     */
    public void addTopRightComponent(Component component) {
        if (fTopRightComponent != null) {
            remove(fTopRightComponent);
        }

        JPanel panel = new JPanel();
        panel.add(component);
        panel.setBorder(new MatteBorder(0, 1, 1, 1, Color.GRAY));

        fTopRightComponent = panel;

        add(fTopRightComponent, JLayeredPane.POPUP_LAYER);
        revalidate();
        repaint();
    }

    public void removeTopRightComponent() {
        remove(fTopRightComponent);
        fTopRightComponent = null;
        revalidate();
        repaint();
    }
}
