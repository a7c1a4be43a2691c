/*
 * Abstract panel that shows one component in a scrollable area above a button bar switching
 * between view mode, with an Edit button, and edit mode, with Done and Cancel. Subclasses supply
 * the four handle hooks; Edit calls the edit hook, Cancel the cancel hook, and Done disables both
 * buttons and calls the done hook. The subclass then reports the outcome through doneSuccessful,
 * which calls its success hook and returns to view mode, or doneFailed, which only re-enables Done
 * and Cancel. fIsEditing records the mode, and a lightbox glass pane covers the window throughout
 * edit mode.
 */
package com.mathworks.toolbox.distcomp.ui.profile;

import com.jidesoft.swing.PartialEtchedBorder;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.widget.LightBoxGlassPane;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

public abstract class EditPanel extends StyleGuideEmptyPanel {

    private AbstractStyleGuidePanel fMainSection;
    private AbstractStyleGuidePanel fModeControlSection;
    
    /**
     * True between entering edit mode and any cancel or successful done; cancelEditing reads it so
     * the cancel hook runs only when an edit is in progress.
     */
    private boolean fIsEditing = false;
    
    private JButton fEditButton;
    private JButton fCancelButton;
    private JButton fDoneButton;
    
    private static final ResourceBundle sRes
            = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");//$NON-NLS-1$
    
    private JScrollPane fScrollPane;
    /**
     * Created once and reused; it is installed into the window each time edit mode starts.
     */
    private final LightBoxGlassPane fGlassPane;
            
    public EditPanel(JComponent component) {
        super();
        
        createMainSection(component);
        createModeControlSection();
        
        fGlassPane = new LightBoxGlassPane(this);
        
        fScrollPane = new MJScrollPane(fMainSection);
        fScrollPane.setBorder(null);

        // Each scroll step moves ten pixels.
        fScrollPane.getVerticalScrollBar().setUnitIncrement(10);
        
        this.addLine(fScrollPane, 8);
        this.addLine(fModeControlSection);

        // Deferred until queued layout has run, so the view starts scrolled to the top of the
        // content.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fScrollPane.getVerticalScrollBar().setValue(0);
            }
        });

        // Keyboard focus traversal cycles inside this panel instead of leaving it.
        setFocusCycleRoot(true);
        // Fixed component names let the buttons be found by name.
        fEditButton.setName("EditPanel.EditButton");//$NON-NLS-1$
        fDoneButton.setName("EditPanel.DoneButton");//$NON-NLS-1$
        fCancelButton.setName("EditPanel.CancelButton");//$NON-NLS-1$
    }
    
    private void createMainSection(JComponent component) {
        fMainSection = new StyleGuideEmptyPanel();
        fMainSection.addLine(component, 8);
    }
    
    private void createModeControlSection() {
        // Setup button panels below
        fModeControlSection = new StyleGuidePanel();
    
        final PartialEtchedBorder border = new PartialEtchedBorder(1, 1);

        fModeControlSection.setBorder(border);
    
        // Buttons: Edit or Done/Cancel
        fEditButton = new JButton(new MJAbstractAction(sRes.getString("EditPanel.EditButton")) {//$NON-NLS-1$
            public void actionPerformed(ActionEvent actionEvent) {
                showEditPanel();
            }
        });

        fCancelButton = new JButton(new MJAbstractAction(sRes.getString("EditPanel.CancelButton")) {//$NON-NLS-1$
            public void actionPerformed(ActionEvent actionEvent) {
                // Order matters: the cancel hook runs before the button bar returns to the Edit
                // button and the glass pane is hidden.
                handleCancelButtonClicked();
                updateToEditButton();
                fIsEditing = false;
            }
        });

        fDoneButton = new JButton(new MJAbstractAction(sRes.getString("EditPanel.DoneButton")) {//$NON-NLS-1$
            public void actionPerformed(ActionEvent actionEvent) {
                // Both buttons stay disabled while the done hook works, so it cannot be triggered
                // twice; only doneFailed or a later entry into edit mode re-enables them.
                fCancelButton.setEnabled(false);
                fDoneButton.setEnabled(false);
                
                handleDoneButtonClicked();
            }
        });

        fModeControlSection.addLine(new JComponent[][] {{null, fEditButton}}, 0, 0);
    }
    
    /**
     * Public so that edit mode can be entered without clicking the button; the hook runs before
     * the button bar and glass pane change.
     */
    public void showEditPanel() {
        handleEditButtonClicked();
        updateToDoneCancelButtons();
        fIsEditing = true;
    }

    void cancelEditing() {
        // Unlike doneSuccessful, this method does not move to the event thread itself; the
        // assertion only checks this when assertions are enabled.
        assert SwingUtilities.isEventDispatchThread() : "Cancel editing should only be called from the EDT thread";//$NON-NLS-1$
        if (fIsEditing) {
            handleCancelButtonClicked();
            updateToEditButton();
            
        }
        // Cleared even when no edit was active, so calling this method twice is harmless.
        fIsEditing = false;
    }
    
    /**
     * Affects only the Edit button; Done and Cancel are not changed.
     */
    public void setEditEnabled(boolean enabled) {
        fEditButton.setEnabled(enabled);
    }
    
    /**
     * Cleans up after a successful update of the current panel and restores
     * the edit button. The work is run on the EDT.
     */
    public void doneSuccessful() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                handleDoneSuccessful();
                updateToEditButton();
                fIsEditing = false;
            }
        });
    }

    /**
     * Re-enables only the two buttons: the panel stays in edit mode with the glass pane shown, so
     * the user can retry or cancel.
     */
    public void doneFailed() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fDoneButton.setEnabled(true);
                fCancelButton.setEnabled(true);
            }
        });
    }

    abstract void handleEditButtonClicked();
    abstract void handleCancelButtonClicked();
    abstract void handleDoneButtonClicked();
    abstract void handleDoneSuccessful();
    
    public void setMainSection(JComponent component) {
        // The scroll offset is read before the old content is removed, so it can be restored after
        // the new component has been laid out.
        final int verticalPosition = fScrollPane.getVerticalScrollBar().getValue();
        
        fMainSection.removeAll();
        fMainSection.addLine(component, 8);
        fMainSection.revalidate();
        fMainSection.repaint();
        
        // Allow the content of the viewport to be be redrawn, before adjusting
        // the scrollbar value
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
             fScrollPane.getVerticalScrollBar().setValue(verticalPosition);
         }
     });
    }
    
    private void updateToDoneCancelButtons() {
        // Re-enable the buttons in case a previous done attempt disabled them
        fDoneButton.setEnabled(true);
        fCancelButton.setEnabled(true);
        fModeControlSection.removeAll();
        // The same leading null cell as in view mode, so Done and Cancel fill the row in place of
        // the Edit button.
        fModeControlSection.addLine(new JComponent[][] {{null, fDoneButton, fCancelButton}}, 0, 0);
        fDoneButton.requestFocus();
        activateGlassPane();
    }

    private void updateToEditButton() {
        fModeControlSection.removeAll();
        fModeControlSection.addLine(new JComponent[][] {{null, fEditButton}}, 0, 0);
        deactivateGlassPane();
    }
    
    private void activateGlassPane() {
        // The glass pane is installed only into a JDialog or JFrame; in any other window
        // setVisible below still runs, but on a pane that was not installed there.
        Window currentWindow = SwingUtilities.windowForComponent(this);
        if ((currentWindow instanceof JDialog) || (currentWindow instanceof JFrame)) {
            ((RootPaneContainer)currentWindow).setGlassPane(fGlassPane);
        }

        fGlassPane.setVisible(true);
        fGlassPane.revalidate();
    }

    private void deactivateGlassPane() {
        fGlassPane.setVisible(false);
    }
}
