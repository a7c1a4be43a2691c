package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.mwswing.MJLayeredPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;

/**
 * Places an overlay panel above another panel (e.g., a glass pane or message panel) and
 * allows the overlay panel to be enabled or disabled.
 */
public class OverlayPanel implements ComponentBuilder {
    /**
     * Alpha on a 0 to 255 scale, so 200 is mostly opaque but still lets the main panel show
     * through.
     */
    private static final int GLASS_ALPHA = 200;

    private final JComponent fLayeredPanel;
    private final JComponent fGlassPanel;

    private boolean fGlassShowing = false;

    public OverlayPanel(final JComponent mainPanel) {
        fGlassPanel = new MJPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                // Fill the panel with its translucent background color.
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
                super.paintComponent(g);
            }

            @Override
            public void setBackground(Color bg) {
                // Any color set on the glass panel is forced to GLASS_ALPHA, including the initial
                // WHITE.
                super.setBackground(new Color(bg.getRed(), bg.getGreen(), bg.getBlue(), GLASS_ALPHA));
            }
        };

        fGlassPanel.setOpaque(false);
        fGlassPanel.setBackground(Color.WHITE);

        // Intentionally trap (and ignore) mouse clicks (even those in the background of the message panel
        // that are NOT on a specific component).
        fGlassPanel.addMouseListener(new MouseAdapter() {});

        fLayeredPanel = new MJLayeredPane() {
            @Override
            public void doLayout() {
                // The layered pane has no layout manager, so both layers are sized here to fill
                // it, even while the glass panel is not added.
                Dimension size = fLayeredPanel.getSize();
                mainPanel.setSize(size);
                fGlassPanel.setSize(size);
                super.doLayout();
            }
        };

        fLayeredPanel.add(mainPanel, JLayeredPane.DEFAULT_LAYER);
    }

    public JComponent getComponent() {
        return fLayeredPanel;
    }

    public void setGlassEnabled(boolean enabled) {
        // The fGlassShowing check prevents adding the glass panel twice or removing it when it is
        // absent.
        if (enabled && !fGlassShowing) {
            fGlassPanel.setVisible(true);
            // PALETTE_LAYER lies above DEFAULT_LAYER, so the glass covers the main panel.
            fLayeredPanel.add(fGlassPanel, JLayeredPane.PALETTE_LAYER);
        } else if (!enabled && fGlassShowing) {
            fLayeredPanel.remove(fGlassPanel);
            fGlassPanel.setVisible(false);
        }
        fLayeredPanel.repaint();
        fGlassShowing = enabled;
    }

    /**
     * A null component leaves the glass panel empty.
     */
    public void setGlassComponent(JComponent component) {

        // Add this to the glass pane (may need to clear it first)
        fGlassPanel.removeAll();
        if (component != null) {

            // Center the component at its preferred size
            GroupLayout layout = new GroupLayout(fGlassPanel);
            fGlassPanel.setLayout(layout);
            // Gaps that can grow without limit on both sides center the component. Its maximum
            // size equals its preferred size, so it never stretches.
            layout.setHorizontalGroup(layout.createSequentialGroup()
                .addGap(0, 0, Integer.MAX_VALUE)
                .addComponent(component, 0, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Integer.MAX_VALUE));
            layout.setVerticalGroup(layout.createSequentialGroup()
                .addGap(0, 0, Integer.MAX_VALUE)
                .addComponent(component, 0, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Integer.MAX_VALUE));
        }

        // Ensure that the GUI is refreshed to use the new value
        fLayeredPanel.repaint();
    }

    /**
     * A null component leaves the glass panel empty. The component can grow without limit and
     * shrink to its minimum size.
     */
    public void setStretchedGlassComponent(JComponent component, int padding) {

        // Add this to the glass pane (may need to clear if first)
        fGlassPanel.removeAll();
        if (component != null) {

            // Stretch the component to fill the glass pane, surrounded by the padding
            GroupLayout layout = new GroupLayout(fGlassPanel);
            fGlassPanel.setLayout(layout);
            // Each gap is at least padding/2 and at most padding. For example, padding 20 gives
            // gaps of 10 to 20, and padding 5 gives 2 to 5.
            layout.setHorizontalGroup(layout.createSequentialGroup()
                    .addGap(padding / 2, padding, padding)
                    .addComponent(component, component.getMinimumSize().width, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
                    .addGap(padding / 2, padding, padding));
            layout.setVerticalGroup(layout.createSequentialGroup()
                    .addGap(padding / 2, padding, padding)
                    .addComponent(component, component.getMinimumSize().height, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
                    .addGap(padding / 2, padding, padding));
        }

        // Ensure that the GUI is refreshed to use the new value
        fLayeredPanel.repaint();
    }
}
