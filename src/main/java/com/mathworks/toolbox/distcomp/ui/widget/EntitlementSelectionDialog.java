/*
 * Modal dialog that lists Entitlement objects in a two-column table of license number and label,
 * and lets the user choose one. A caller builds it with the array and makes it visible, which
 * blocks because the dialog is modal, then calls getEntitlement once it is hidden. OK stays
 * disabled until a row is selected. OK and Cancel both just hide the dialog, but Cancel and
 * closing the window also set a flag that makes getEntitlement return null. The table model and
 * getEntitlement read the same array, so the selected row index is looked up directly in it.
 */
package com.mathworks.toolbox.distcomp.ui.widget;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.webservices.mls.model.Entitlement;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class EntitlementSelectionDialog extends MJDialog {

    /**
     * Same array that backs the table model; getEntitlement indexes it with the selected row.
     */
    private Entitlement[] fEntitlements;
    private TablePanel fTablePanel;
    
    /**
     * Set by Cancel and by closing the window and never cleared, so once set, getEntitlement
     * returns null for the life of the dialog.
     */
    private boolean fUserCancelled = false;
    
    private JButton fOkButton;
    
    private static final ResourceBundle sRes = ResourceBundle.getBundle(
            "com.mathworks.toolbox.distcomp.ui.resources.RES_ui");
    
    /**
     * Each constructor only picks the owner (none, a frame or a dialog) and then builds the same
     * content through createUI.
     */
    public EntitlementSelectionDialog(Entitlement[] entitlements) {
        createUI(entitlements);
    }
    
    public EntitlementSelectionDialog(JFrame frame, Entitlement[] entitlements) {
        super(frame);
        createUI(entitlements);
    }
    
    public EntitlementSelectionDialog(JDialog dialog, Entitlement[] entitlements) {
        super(dialog);
        createUI(entitlements);
    }
    
    private void createUI(Entitlement[] entitlements) {
        fEntitlements = entitlements;
        
        MJLabel infoLabel = new MJLabel(sRes.getString("EntitlementSelectionDialog.MultipleLicenseLabel"));
        MJLabel instructionLabel = new MJLabel(sRes.getString("EntitlementSelectionDialog.SelectLicenseLabel"));
        MJLabel noteLabel = new MJLabel(sRes.getString("EntitlementSelectionDialog.NoteLabel"));
        // OK only hides the dialog; the chosen row is read later through getEntitlement, not
        // passed on here.
        fOkButton = new MJButton(new MJAbstractAction(
                sRes.getString("EntitlementSelectionDialog.OkButton")) {
            public void actionPerformed(ActionEvent e) {
                EntitlementSelectionDialog.this.setVisible(false);
            }
        });
        
        // Disabled until the selection listener sees a settled, non-empty selection, so OK can't
        // be pressed before a row is chosen.
        fOkButton.setEnabled(false);
        
        MJButton cancelButton = new MJButton(new MJAbstractAction(
                sRes.getString("EntitlementSelectionDialog.CancelButton")) {
            public void actionPerformed(ActionEvent e) {
                fUserCancelled = true;
                EntitlementSelectionDialog.this.setVisible(false);
            }
        });
        fTablePanel = new TablePanel(new EntitlementsTableModel(entitlements), "LicenseSelection");
        fTablePanel.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                // An empty selection is ignored rather than disabling OK again, so once enabled
                // the button stays enabled.
                if (lsm.isSelectionEmpty()) {
                    return;
                }
                // Waits until the user stops dragging the selection before enabling OK.
                if (e.getValueIsAdjusting()) {
                    return;
                } else {
                    fOkButton.setEnabled(true);
                }
            }
        });
        fTablePanel.packColumn(0, 2);
        
        // Closing the window counts as a cancel, so getEntitlement returns null just as it does
        // after Cancel.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                fUserCancelled = true;
                super.windowClosing(e);
            }
        });
        
        StyleGuidePanel mainPanel = new StyleGuidePanel();
        mainPanel.addLine(infoLabel);
        mainPanel.addLine(instructionLabel);
        mainPanel.addLine(fTablePanel, 8);
        mainPanel.addLine(noteLabel);
        mainPanel.addLine(new JComponent[][] {{null, fOkButton, cancelButton}},
                0, 0);
        
        setContentPane(mainPanel);
        setSize(375, 325);
        // Modal, so setVisible(true) blocks the caller until OK, Cancel or a window close hides
        // the dialog.
        setModal(true);
        setLocationRelativeTo(getParent());
        setTitle(sRes.getString("EntitlementSelectionDialog.Title"));
        fOkButton.setName("OKButton");
        cancelButton.setName("CancelButton");
    }
    
    /**
     * Returns null after a cancel or close, or when no row is selected (getSelectedRow gives -1);
     * otherwise returns the entitlement at the selected row index.
     */
    public Entitlement getEntitlement() {
        if (fUserCancelled) {
            return null;
        }
        int index = fTablePanel.getSelectedRow();
        return index > -1 ? fEntitlements[index] : null;
    }
    
    /**
     * Read-only table model over the entitlement array: one row per entitlement, with column 0
     * holding the license number and column 1 the label.
     */
    private static final class EntitlementsTableModel extends AbstractTableModel {
        
        private static final int NUM_COLUMNS = 2;
        private static final int LICENSE_NUMBER_COL = 0;
        private static final int LABEL_COL = 1;
        
        private final Entitlement[] fEntitlements;

        private EntitlementsTableModel(Entitlement[] entitlements) {
            fEntitlements = entitlements;
        }
        
        @Override
        public int getRowCount() {
            return fEntitlements.length;
        }

        @Override
        public int getColumnCount() {
            return NUM_COLUMNS;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            final Entitlement entitlement = fEntitlements[rowIndex];
            if (columnIndex == LICENSE_NUMBER_COL) {
                return entitlement.getLicenseNumber();
            } else if (columnIndex == LABEL_COL) {
                return entitlement.getLabel();
            }
            // Only columns 0 and 1 exist; any other index trips the assertion when assertions are
            // enabled and otherwise yields null.
            assert false : "Unknown column index - " + columnIndex;
            return null;
        }
        
        @Override
        public String getColumnName(int columnIndex) {
            if (columnIndex == LICENSE_NUMBER_COL) {
                return sRes.getString("EntitlementSelectionDialog.LicenseColumn");
            } else if (columnIndex == LABEL_COL) {
                return sRes.getString("EntitlementSelectionDialog.LabelColumn");
            }
            assert false : "Unknown column index - " + columnIndex;
            return super.getColumnName(columnIndex);
        }
    }
}
