/*
 * Tests two brushing UI pieces on the event thread. ModeButton.moveButton places the brush button
 * just after the tool named by its tooltip, or takes it off the toolbar when no tool matches. The
 * disambiguation dialog is made non-modal so it can be driven without blocking, and the test
 * checks the selected row before and after OK is pressed and that the dialog closes.
 */
package com.mathworks.page.datamgr.brushing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mathworks.hg.peer.ToolbarPeer;
import com.mathworks.page.plottool.plotbrowser.ChartObjectProxyFactory;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class BrushingTest {

    /**
     * Collects the tooltips of button components in toolbar order, skipping anything that is not a
     * button.
     */
    private static List<String> tips(ToolbarPeer toolbar) {
        final List<String> tips = new ArrayList<>();
        for (Component component : toolbar.getComponentPeer().getComponents()) {
            if (component instanceof AbstractButton) {
                tips.add(((AbstractButton) component).getToolTipText());
            }
        }
        return tips;
    }

    @Test
    public void theBrushButtonGoesAfterTheNamedToolOrLeavesTheToolbar() throws Exception {
        final ToolbarPeer toolbar = new ToolbarPeer();
        final List<List<String>> orders = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            // Three plain buttons are added first, and the brush button is added last.
            for (String tip : new String[]{"Zoom In", "Pan", "Data Cursor"}) {
                final JButton button = new JButton();
                button.setToolTipText(tip);
                toolbar.getComponentPeer().add(button);
            }
            final ModeButton brush = new ModeButton();
            brush.setToolTipText("Brush");
            toolbar.getComponentPeer().add(brush);
            // Placed after "Zoom In", the brush is expected to move from the end to second place.
            ModeButton.moveButton(toolbar, brush, "Zoom In");
            orders.add(tips(toolbar));
            // The name matches no button, and the order that follows no longer contains the brush
            // at all.
            ModeButton.moveButton(toolbar, brush, "No such tool");
            orders.add(tips(toolbar));
        });
        assertEquals(List.of("Zoom In", "Brush", "Pan", "Data Cursor"), orders.get(0));
        assertEquals(List.of("Zoom In", "Pan", "Data Cursor"), orders.get(1));
    }

    @Test
    public void theDisambiguationDialogGivesTheChosenRow() throws Exception {
        // A modal dialog's setVisible would block the event thread until the dialog closed, so the
        // steps after it could not run inside invokeAndWait.
        DisambiguationDialog.setModalForTesting(false);
        final ChartObjectProxyFactory.SeriesProxy[] series = {
            ChartObjectProxyFactory.createSeriesProxy("a", new double[]{0, 0, 1}, "-", "none"),
            ChartObjectProxyFactory.createSeriesProxy("b", new double[]{1, 0, 0}, "-", "x")};
        final int[] chosen = new int[2];
        final boolean[] showing = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            final DisambiguationDialog dialog = new DisambiguationDialog((com.mathworks.mwswing.MJFrame) null,
                    new Object[][]{{null, "a"}, {null, "b"}}, series, new String[]{" ", "Graphics"});
            dialog.setVisible(true);
            // Before any change, the first row is expected to be selected.
            chosen[0] = dialog.getSelectionIndex();
            dialog.getSelectionModel().setSelectionInterval(1, 1);
            dialog.getOKButton().doClick();
            // The selection is read after OK is pressed, so pressing OK must keep the chosen row
            // available.
            chosen[1] = dialog.getSelectionIndex();
            showing[0] = dialog.isShowing();
            dialog.dispose();
        });
        assertEquals(0, chosen[0]);
        assertEquals(1, chosen[1]);
        assertFalse(showing[0]);
    }
}
