/*
 * Builds two LinkPlotPanels in a frame. The first has two series, one of them with a failing link.
 * The second has no series and the flag that makes it report no data sources. After both panels
 * are opened, the test checks what is actually visible on screen: failing links are reported, a
 * series with a failing link stays hidden until its list is opened, and the no-sources message
 * appears. The assertions run on the event thread and the frame is disposed afterwards.
 */
package com.mathworks.page.datamgr.linkedplots;

import static com.mathworks.NamedComponents.named;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.page.plottool.plotbrowser.ChartObjectProxyFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class LinkPlotPanelTest {

    /**
     * A component counts as visible only if it exists, is showing and has a non-empty visible
     * area, so entries that are clipped away or collapsed count as hidden.
     */
    private static boolean showing(LinkPlotPanel panel, String name) {
        final JComponent component = (JComponent) named(panel, name);
        return component != null && component.isShowing() && !component.getVisibleRect().isEmpty();
    }

    @Test
    public void thePanelShowsTheLinkedSeriesFailingLinksOrThatThereAreNoSources() throws Exception {
        final ChartObjectProxyFactory.SeriesProxy[] series = {
            ChartObjectProxyFactory.createSeriesProxy("x", new double[]{0, 0, 1}, "-", "none"),
            ChartObjectProxyFactory.createSeriesProxy("y", new double[]{1, 0, 0}, "--", "o")};
        final JFrame frame = new JFrame();
        final LinkPlotPanel[] panels = new LinkPlotPanel[2];
        SwingUtilities.invokeAndWait(() -> {
            // Animation is switched off before the panels are created.
            LinkPlotPanel.setUseAnimation(false);
            // The flags follow the series order: x is false and y is true, and y is the entry
            // later reported as an error.
            panels[0] = LinkPlotPanel.addLinkPlotPanel("figure", series, new boolean[]{false, true}, false);
            panels[1] = LinkPlotPanel.addLinkPlotPanel("figure", new ChartObjectProxyFactory.SeriesProxy[0], new boolean[0], true);
            for (LinkPlotPanel panel : panels) {
                // Each panel's parent gets a preferred width of zero and the panel's own height,
                // so the frame's layout decides the width.
                panel.getParent().setPreferredSize(new Dimension(0, panel.getPreferredSize().height));
            }
            frame.add(panels[0].getParent(), BorderLayout.NORTH);
            frame.add(panels[1].getParent(), BorderLayout.SOUTH);
            frame.setSize(400, 300);
            frame.setVisible(true);
            panels[0].open();
            panels[1].open();
        });
        // The sleep runs off the event thread and gives the opened panels time to appear before
        // they are checked.
        Thread.sleep(300);
        try {
            // The assertions run on the event thread. A failure is thrown back to this thread by
            // invokeAndWait, wrapped in an InvocationTargetException.
            SwingUtilities.invokeAndWait(() -> {
                assertTrue(showing(panels[0], "LinkPlotPanel:failingLinks"));
                assertTrue(showing(panels[0], "LegendEntry:x"));
                assertFalse(showing(panels[0], "LegendEntry:y"));
                assertTrue(showing(panels[1], "LinkPlotPanel:noDataSrcs"));
                assertFalse(showing(panels[1], "LinkPlotPanel:failingLinks"));
                final TwistOpenList list = (TwistOpenList) named(panels[0], "LinkPlotPanel:LegendTwistOpenList");
                // Opening the list is expected to reveal y, and validate lays the frame out again
                // so its visible area is up to date.
                list.setOpen(true);
                frame.validate();
                assertTrue(showing(panels[0], "LegendEntry:y"));
                assertEquals(true, ((LegendEntry) named(panels[0], "LegendEntry:y")).isError());
            });
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }
}
