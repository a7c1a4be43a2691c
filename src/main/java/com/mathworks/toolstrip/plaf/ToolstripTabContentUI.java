/*
 * Lays out and paints a tab's content panel. installUI gives the panel a layout manager that reads
 * the sections from the tab's model and the matching wrapper components from the panel, by index.
 * update paints the gradient before the children. Each layout pass starts every section on its
 * policy's first layout. While the total is wider than the panel, it narrows sections one step at
 * a time, then places the wrappers left to right at their chosen widths.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.ToolstripSectionLayout;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.ToolstripTabLayoutPolicy;
import com.mathworks.toolstrip.impl.ToolstripSectionComponentWrapper;
import com.mathworks.toolstrip.impl.ToolstripTabContentPanel;
import com.mathworks.toolstrip.sections.IconifiedSectionLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.plaf.PanelUI;

/**
 * UI of a tab's content: the sections side by side on the tab's background. When they do not fit,
 * sections move on to their next layout one step at a time, the lowest PRIORITY first (rightmost
 * among equals) unless the tab has its own layout policy, until they fit or none can narrow
 * further. A step that would not be narrower is passed over.
 */
public class ToolstripTabContentUI extends PanelUI {

    public static ToolstripTabContentUI createUI(JComponent c) {
        return new ToolstripTabContentUI();
    }

    @Override
    public void installUI(JComponent c) {
        // Replaces any layout the panel had. The layout manager casts the container to
        // ToolstripTabContentPanel, so this UI works only on that panel.
        c.setLayout(new TabContentLayout());
        c.setOpaque(true);
    }

    @Override
    public void update(Graphics g, JComponent c) {
        // The background is filled before paint, so the children draw over it.
        fillContentBackground(((ToolstripTabContentPanel) c).getTab(), c, (Graphics2D) g);
        paint(g, c);
    }

    /** Fills the component with the tab's content background, light at the top to dark below. */
    public static void fillContentBackground(ToolstripTab tab, JComponent component, Graphics2D g) {
        final Color[] colors = LAFUtil.getTabContentBackgroundColors(tab);
        // The gradient runs vertically from colors[0] at y 0 to colors[1] at the component's
        // height.
        g.setPaint(new GradientPaint(0, 0, colors[0], 0, component.getHeight(), colors[1]));
        g.fillRect(0, 0, component.getWidth(), component.getHeight());
    }

    private static final class TabContentLayout implements LayoutManager {
        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        /**
         * The preferred width is the sum of each section's first-layout width, wrapped with false,
         * whatever the panel's current width.
         */
        public Dimension preferredLayoutSize(Container parent) {
            final ToolstripTab tab = ((ToolstripTabContentPanel) parent).getTab();
            int width = 0;
            if (tab != null) {
                for (int i = 0; i < tab.getModel().size(); i++) {
                    final ToolstripSectionLayout layout = tab.getModel().get(i).getLayoutPolicy().iterator().next();
                    width += getWrapper(parent, i).getWidthFor(layout.getPreferredWidth(tab, i, getSectionHeight()), false);
                }
            }
            return new Dimension(width, ToolstripSize.HEIGHT.get());
        }

        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(0, ToolstripSize.HEIGHT.get());
        }

        public void layoutContainer(Container parent) {
            final ToolstripTab tab = ((ToolstripTabContentPanel) parent).getTab();
            if (tab == null) {
                return;
            }
            // A section without a wrapper component, or a wrapper without a section, is left out
            // of the pass.
            final int count = Math.min(tab.getModel().size(), parent.getComponentCount());
            final int height = getSectionHeight();
            final ToolstripSectionLayout[] layouts = new ToolstripSectionLayout[count];
            // For each section this pass keeps its policy's iterator, its current width, and
            // whether the iterator has no further layout to offer.
            final Iterator<?>[] iterators = new Iterator<?>[count];
            final int[] widths = new int[count];
            final boolean[] exhausted = new boolean[count];
            int total = 0;
            for (int i = 0; i < count; i++) {
                iterators[i] = tab.getModel().get(i).getLayoutPolicy().iterator();
                layouts[i] = (ToolstripSectionLayout) iterators[i].next();
                widths[i] = getWidth(parent, tab, i, layouts[i], height);
                exhausted[i] = !iterators[i].hasNext();
                total += widths[i];
            }
            // Example: widths 300 and 200 on a 400-wide panel, with priorities 2 and 1. Section 1
            // is chosen and its next layout is 60 wide, so the total becomes 360 and the loop
            // ends.
            while (total > parent.getWidth()) {
                final int i = nextToNarrow(tab, exhausted);
                // When no section is left to narrow, the sections keep their widths, and later
                // ones may extend past the panel's right edge.
                if (i < 0) {
                    break;
                }
                final ToolstripSectionLayout next = (ToolstripSectionLayout) iterators[i].next();
                // Width 0 for a null layout only keeps the next test false. The section is then
                // marked exhausted.
                final int width = next == null ? 0 : getWidth(parent, tab, i, next, height);
                // A layout that is no narrower is skipped, but its iterator has already advanced,
                // so a later layout of the same policy can still be tried.
                if (next != null && width < widths[i]) {
                    layouts[i] = next;
                    total += width - widths[i];
                    widths[i] = width;
                }
                // Once its iterator runs out, the section is marked exhausted so that the default
                // choice never picks it again.
                exhausted[i] = next == null || !iterators[i].hasNext();
            }
            int x = 0;
            for (int i = 0; i < count; i++) {
                final ToolstripSectionComponentWrapper wrapper = getWrapper(parent, i);
                // Each wrapper gets the component built by its chosen layout, then bounds at the
                // running x and the panel's full height.
                wrapper.setLayoutComponent(layouts[i].layout(tab, i, height));
                wrapper.setBounds(x, 0, widths[i], parent.getHeight());
                wrapper.validate();
                x += widths[i];
            }
        }

        /**
         * A tab's own policy decides alone. Otherwise the unexhausted section with the lowest
         * PRIORITY wins, and a section without a PRIORITY is never chosen.
         */
        private static int nextToNarrow(ToolstripTab tab, boolean[] exhausted) {
            final ToolstripTabLayoutPolicy policy = tab.getLayoutPolicy();
            if (policy != null) {
                return policy.nextSectionToNarrow(tab, exhausted);
            }
            int found = -1;
            int lowest = Integer.MAX_VALUE;
            for (int i = 0; i < exhausted.length; i++) {
                final Integer priority = tab.getModel().get(i).getAttribute(ToolstripSection.PRIORITY);
                // Because the test is <=, a later section of equal priority replaces an earlier
                // one, so among equals the rightmost wins.
                if (!exhausted[i] && priority != null && priority <= lowest) {
                    lowest = priority;
                    found = i;
                }
            }
            return found;
        }

        private static int getWidth(Container parent, ToolstripTab tab, int index, ToolstripSectionLayout layout, int height) {
            // The second argument tells the wrapper whether the layout is iconified;
            // preferredLayoutSize always passes false.
            return getWrapper(parent, index).getWidthFor(layout.getPreferredWidth(tab, index, height),
                    layout instanceof IconifiedSectionLayout);
        }

        private static ToolstripSectionComponentWrapper getWrapper(Container parent, int index) {
            return ((ToolstripTabContentPanel) parent).getSectionComponent(index);
        }

        private static int getSectionHeight() {
            return ToolstripSize.CONTROL_CONTENT_HEIGHT.get();
        }
    }
}
