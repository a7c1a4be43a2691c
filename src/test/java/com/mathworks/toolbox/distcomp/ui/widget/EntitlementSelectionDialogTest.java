/*
 * Opens the license selection dialog over two entitlements, once choosing the second row and
 * pressing OK, and once selecting a row then closing the window. OK hands back the selected
 * entitlement, and closing the window hands back null even with a row selected.
 */
package com.mathworks.toolbox.distcomp.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.mathworks.NamedComponents;
import com.mathworks.webservices.mls.model.Entitlement;

import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class EntitlementSelectionDialogTest {
    /**
     * Each entitlement pairs an identifier shown in the table's first column with a label.
     */
    private final Entitlement[] fEntitlements = {
        new Entitlement("40001234", "Campus-wide"), new Entitlement("40005678", "Individual")};

    @Test
    public void theLicenseChosenIsTheOneGivenBackAndNoneWhenTheDialogIsClosed() throws Exception {
        // A one-element array lets each lambda replace the dialog the test thread reads
        // afterwards.
        final EntitlementSelectionDialog[] dialog = new EntitlementSelectionDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            dialog[0] = new EntitlementSelectionDialog(fEntitlements);
            // The dialog is made non-modal so setVisible returns at once inside invokeAndWait
            // instead of blocking the event thread.
            dialog[0].setModal(false);
            dialog[0].setVisible(true);
            final AbstractButton ok = (AbstractButton) NamedComponents.named(dialog[0], "OKButton");
            // OK stays disabled until a row is selected.
            assertFalse(ok.isEnabled());
            final JTable table = (JTable) NamedComponents.named(dialog[0], "LicenseSelection");
            assertEquals("40005678", table.getValueAt(1, 0));
            table.setRowSelectionInterval(1, 1);
            ok.doClick(0);
        });
        // The result is read on the test thread after invokeAndWait has returned, when the click
        // has been handled.
        assertEquals("Individual", dialog[0].getEntitlement().getLabel());

        SwingUtilities.invokeAndWait(() -> {
            dialog[0] = new EntitlementSelectionDialog(fEntitlements);
            dialog[0].setModal(false);
            dialog[0].setVisible(true);
            ((JTable) NamedComponents.named(dialog[0], "LicenseSelection")).setRowSelectionInterval(0, 0);
            // Closing sends WINDOW_CLOSING as the window manager would. The selection made just
            // before is discarded.
            dialog[0].dispatchEvent(new WindowEvent(dialog[0], WindowEvent.WINDOW_CLOSING));
        });
        assertNull(dialog[0].getEntitlement());
        SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
    }
}
