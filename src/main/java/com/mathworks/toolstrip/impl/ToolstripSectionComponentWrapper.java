/*
 * Sits in a BorderLayout and shows exactly one child. setLayoutComponent places an iconified
 * button there directly, and puts any other content inside the one TitledPanel it reuses.
 * getWidthFor reports how wide this wrapper needs to be for a given layout width. getTitle is
 * shared by that measurement and by the panel's painting, so both use the same upper-case text.
 */
package com.mathworks.toolstrip.impl;

import com.mathworks.desktop.client.Client;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.plaf.IconifiedSectionButton;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripSize;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import java.awt.BorderLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Holds one section of a tab: either the section's laid-out content above its title, or the button
 * of an iconified section.
 */
public class ToolstripSectionComponentWrapper extends JPanel {
    /**
     * Read once, when the class loads.
     */
    private static final int GAP = ToolstripSize.SECTION_HEADER_HORIZONTAL_GAP.get();

    private final ToolstripTab fTab;
    private final ToolstripSection fSection;
    /**
     * One panel per wrapper, reused for every content layout, so switching back from the iconified
     * button re-adds the same instance.
     */
    private final TitledPanel fTitledPanel = new TitledPanel();
    private JComponent fSectionComponent;

    public ToolstripSectionComponentWrapper(ToolstripTab tab, ToolstripSection section) {
        super(new BorderLayout());
        fTab = tab;
        fSection = section;
        setOpaque(false);
        setName(section.getName() + "Section");
    }

    public ToolstripTab getTab() {
        return fTab;
    }

    /** What is shown now: the titled content, or the iconified section's button. */
    public JComponent getSectionComponent() {
        return fSectionComponent;
    }

    /**
     * Shows the component that a layout of the section produced: an iconified button as it is,
     * other content above the section title.
     */
    public void setLayoutComponent(JComponent component) {
        final JComponent shown;
        if (component instanceof IconifiedSectionButton) {
            shown = component;
        } else {
            fTitledPanel.setContent(component);
            shown = fTitledPanel;
        }
        // Children are replaced only when the shown component changes. A new content layout while
        // the titled panel is already shown only swaps the panel's content.
        if (shown != fSectionComponent) {
            removeAll();
            add(shown, BorderLayout.CENTER);
            fSectionComponent = shown;
        }
    }

    /** The width that shows the layout's content and the title with their margins. */
    public int getWidthFor(int layoutWidth, boolean iconified) {
        if (iconified) {
            return layoutWidth;
        }
        final FontMetrics fm = getFontMetrics(ToolstripTheme.getInstance().getSectionTitleFont());
        // Content widths are stretched to fit a wider title. For example, 100 pixels of layout
        // with a 120-pixel title gives 120 + 2·GAP + 1. The extra pixel is the column where
        // TitledPanel draws its right border. The width is measured with the main title font even
        // when painting uses the fallback font.
        return Math.max(layoutWidth, fm.stringWidth(getTitle())) + 2 * GAP + 1;
    }

    private String getTitle() {
        // The section must have a String TITLE attribute. It is upper-cased with the default
        // locale.
        return ((String) fSection.getAttribute(Client.TITLE)).toUpperCase(Locale.getDefault());
    }

    /**
     * The section's content at the top, its title centred below, and a border on the right.
     */
    private final class TitledPanel extends JPanel {
        private JComponent fContent;

        private TitledPanel() {
            // With no layout manager, the content's position comes only from the setBounds calls
            // in setContent and doLayout.
            super(null);
            setOpaque(false);
        }

        void setContent(JComponent content) {
            // Children are removed and the content added only when it is not already this panel's
            // child, so laying out the same content again does not detach it.
            if (content.getParent() != this) {
                removeAll();
                add(content);
            }
            fContent = content;
            // Gives the content its preferred size at once, before any layout pass. doLayout later
            // stretches the width to the panel's.
            content.setBounds(GAP, 0, content.getPreferredSize().width, content.getPreferredSize().height);
        }

        @Override
        public void doLayout() {
            if (fContent != null) {
                // Fills the panel less GAP on each side and the one-pixel border column, keeping
                // the content's preferred height.
                fContent.setBounds(GAP, 0, getWidth() - 2 * GAP - 1, fContent.getPreferredSize().height);
            }
        }

        @Override
        protected void paintComponent(Graphics g) {
            final Graphics2D g2 = (Graphics2D) g;
            final ToolstripTheme theme = ToolstripTheme.getInstance();
            final String title = getTitle();
            // Uses the theme's fallback font when LAFUtil reports that the title's characters need
            // it.
            g2.setFont(LAFUtil.requiresFallbackFont(title) ? theme.getFallbackSectionTitleFont() : theme.getSectionTitleFont());
            g2.setColor(theme.getSectionTitleColor());
            final FontMetrics fm = g2.getFontMetrics();
            final int titleTop = ToolstripSize.CONTROL_CONTENT_HEIGHT.get();
            // Centred across the width, and vertically in the band from titleTop to the bottom.
            // For example, a height of 90, a titleTop of 70 and a font height of 14 give a top of
            // 70 + 3 = 73, and the baseline sits the ascent below that.
            LAFUtil.drawString(g2, title, (getWidth() - fm.stringWidth(title)) / 2,
                    titleTop + (getHeight() - titleTop - fm.getHeight()) / 2 + fm.getAscent());
            // Drawn in the last pixel column, for the full height, which is the column getWidthFor
            // reserves.
            LAFUtil.drawSectionBorder(g2, this, getWidth() - 1, 0, getHeight());
        }
    }
}
