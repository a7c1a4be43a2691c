/*
 * Shows the validation state of one profile: an overall status label, a table with one row per
 * validation stage, and a button row that swaps Validate for Stop while validation runs. It
 * receives started, stage-updated and finished events through the ValidationListener methods and
 * ignores events whose profile name differs from this panel's profile. The stage-to-results map is
 * shared by reference with the table model and is passed to the details dialog on every refresh.
 * Each handler first updates the map on the calling thread, then refreshes the label, buttons,
 * table and dialog on the event dispatch thread.
 */
package com.mathworks.toolbox.distcomp.ui.profile;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.distcomp.ui.model.Destroyable;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.profile.model.Profile;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationEventData;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationListener;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationManager;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationResults;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationStage;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationStatus;
import com.mathworks.toolbox.distcomp.ui.resources.icons.ParallelIcon;
import com.mathworks.toolbox.distcomp.ui.widget.TablePanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.image.ImageObserver;
import java.util.EnumMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A panel which displays the results of parcluster profile validation.
 */
public final class ValidationPanel extends StyleGuidePanel implements ValidationListener, Destroyable {

    /**
     * The Validate button delegates to this action, and its isConfirmedToStart answer decides
     * whether the button stays disabled afterwards.
     */
    private ActionProvider.ValidateAction fValidateAction;
    /**
     * One entry per stage, where a null value means the stage has not run. The table model holds
     * this same map instance, so a put here shows up in the table after the next updateTable call.
     */
    private final Map<ValidationStage, ValidationResults> fStageResults;
    /**
     * Its name is compared against each event's profile name, and the same name titles the details
     * dialog on every refresh.
     */
    private Profile fProfile;
    private final String fSchedulerType;

    private final JLabel fOverallStatusLabel;
    private TablePanel fTablePanel;

    private JButton fValidateButton;
    private JButton fStopButton;
    private JButton fDetailsButton;
    /**
     * Holds either the Validate or the Stop button beside the Details button; updateButtonPanel
     * rebuilds its contents whenever validation starts or finishes.
     */
    private AbstractStyleGuidePanel fButtonPanel;

    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");
    /**
     * Built once in the constructor and rewritten in place by each event handler, so reopening it
     * always shows the latest map contents.
     */
    private final ValidationDetailsDialog fValidationDetailsDialog;

    /**
     * Create the validation panel.
     *
     * @param profile the profile
     * @param schedulerType the scheduler type
     * @param validationManager manager for performing validation
     * @param actionProvider provider of the validate action
     */
    public ValidationPanel(final Profile profile,
                           final String schedulerType,
                           final ValidationManager validationManager,
                           final ActionProvider actionProvider) {
        fProfile = profile;
        fSchedulerType = schedulerType;

        // The map must be filled before the dialog is built, because the dialog's constructor
        // renders the map immediately. The table model built later also reads its row count from
        // the map's size, which is five after initializeStageResults.
        fStageResults = new EnumMap<>(ValidationStage.class);
        initializeStageResults();
        fValidationDetailsDialog = new ValidationDetailsDialog(fProfile.getName(),
                                                               fSchedulerType,
                                                               fStageResults);
        // Nothing has run yet when the panel is created, so the label starts as NOT_RUN.
        fOverallStatusLabel = new MJLabel();
        updateOverallStatusLabel(ValidationStatus.NOT_RUN);

        // Both sections must exist before the layout below, which reads fTablePanel's preferred
        // size and adds fButtonPanel.
        createValidationResultsTableSection();
        createButtonSection(validationManager, actionProvider);

        // Keyboard focus traversal cycles among this panel's own components.
        this.setFocusCycleRoot(true);
        final AbstractStyleGuidePanel contentPanel = new StyleGuidePanel();
        final JScrollPane scroller = new JScrollPane(contentPanel);
        scroller.setBorder(null);
        // The scroll pane is never made smaller than the table
        scroller.setMinimumSize(fTablePanel.getPreferredSize());

        // An empty panel after the other components takes up the remaining space
        contentPanel.addLine(
            new JComponent[][] {
                {
                    new MJLabel(sRes.getString("ValidationPanel.OverallStatusLabel")),
                    fOverallStatusLabel
                }});
        contentPanel.addLine(fTablePanel);
        contentPanel.addLine(fButtonPanel);
        contentPanel.addLine(new JPanel(), 8);

        this.addLine(scroller, 8);

        // Component names
        fDetailsButton.setName("DetailsButton");
        fValidateButton.setName("ValidationButton");
        fStopButton.setName("StopButton");
        fOverallStatusLabel.setName("OverallStatusLabel");
    }

    private void createValidationResultsTableSection() {
        // The anonymous subclass sets the left and right insets to zero, so the table lines up
        // with the label and buttons placed around it.
        fTablePanel = new TablePanel(
                new ValidationStageResultsTableModel(fStageResults), "ValidationTable") {
            @Override
            protected int getLeftInset() {
                return 0;
            }
            @Override
            protected int getRightInset() {
                return 0;
            }};
        // Column 0 holds ValidationStage objects and column 1 holds ValidationStatus objects, as
        // returned by the table model; these renderers turn them into text and icons.
        fTablePanel.setCustomRenderer(0, new StageTableCellRenderer());
        fTablePanel.setCustomRenderer(1, new StatusTableCellRenderer());
        fTablePanel.setMinimumSize(fTablePanel.getPreferredSize());
        // When the user drags one column, only the columns to its right are resized to absorb the
        // change.
        fTablePanel.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        fTablePanel.packColumn(0, 2);
        fTablePanel.packColumn(1, 6);
    }

    private void createButtonSection(final ValidationManager validationManager,
                                     final ActionProvider actionProvider) {
        // The panel runs the provider's shared action rather than one of its own, and afterwards
        // asks that same action whether the user confirmed.
        fValidateAction = actionProvider.getValidateAction();

        // The button is disabled while the request is issued, and re-enabled
        // if the user did not confirm starting validation.
        fValidateButton = new MJButton(new MJAbstractAction(sRes.getString("ProfileManager.ValidateAction")) {
            public void actionPerformed(ActionEvent e) {
                // When the user confirms, the button stays disabled until handleValidationFinished
                // calls updateButtonPanel(false), which re-enables it.
                fValidateButton.setEnabled(false);
                fValidateAction.actionPerformed(e);

                // Of course if the user said they didn't want to actually start
                // validation, then re-enable button
                if (!fValidateAction.isConfirmedToStart()) {
                    fValidateButton.setEnabled(true);
                }
            }
        });

        fStopButton = new MJButton(new MJAbstractAction(sRes.getString("ProfileManager.StopValidateAction")) {
            public void actionPerformed(ActionEvent e) {
                // The panel does not change its own state here; the button row switches back only
                // when the finished event arrives.
                validationManager.stopValidate();
            }
        });

        fButtonPanel = new StyleGuidePanel() {

            @Override
            protected int getRightInset() {
                return 0;
            }
        };
        fDetailsButton = new MJButton(new MJAbstractAction(sRes.getString("ValidationPanel.ShowDetailsButton")) {
            public void actionPerformed(ActionEvent e) {
                // The same dialog instance is shown every time, with whatever content the last
                // updateDetails call wrote.
                fValidationDetailsDialog.getComponent().setVisible(true);
            }
        });
        fButtonPanel.addLine(new JComponent[][] {
                                 {null, fValidateButton, fDetailsButton}
                             }, 0, 0);
    }

    /**
     * The row is cleared and rebuilt rather than toggled, so exactly one of Validate or Stop sits
     * beside Details. Validate is re-enabled on the way back because its own action disabled it
     * when it was clicked.
     */
    private void updateButtonPanel(boolean isValidationRunning) {
        if (isValidationRunning) {
            fButtonPanel.removeAll();
            fButtonPanel.addLine(new JComponent[][]{
                                     {null, fStopButton, fDetailsButton}
                                 }, 0, 0);
        } else {
            fValidateButton.setEnabled(true);
            fButtonPanel.removeAll();
            fButtonPanel.addLine(new JComponent[][]{
                                     {null, fValidateButton, fDetailsButton}
                                 }, 0, 0);
        }
    }

    /**
     * The panel itself is the image observer, so an animated status icon repaints this panel.
     */
    private void updateOverallStatusLabel(ValidationStatus status) {
        updateStatusLabelAndIcon(fOverallStatusLabel, status, this);
    }

    /**
     * Every stage is reset to null before the refresh, so results from the previous run are not
     * carried over. The overall label takes the status carried by the started event.
     */
    public void handleValidationStarted(final ValidationEventData eventData) {
        if (eventData.getProfileName().equals(fProfile.getName())) {
            initializeStageResults();
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    updateOverallStatusLabel(eventData.getResults().getStatus());
                    updateButtonPanel(true);
                    fTablePanel.updateTable();
                    fValidationDetailsDialog.updateDetails(fProfile.getName(),
                                                           fSchedulerType,
                                                           fStageResults);
                }
            });
        }
    }

    /**
     * If the event's status is STOPPED, any stage still RUNNING is rewritten as STOPPED. This
     * happens before the profile-name check, and the UI refresh below runs only for this panel's
     * profile.
     */
    public void handleValidationFinished(final ValidationEventData eventData) {
        if (eventData.getResults().getStatus().equals(ValidationStatus.STOPPED)) {
            updateStageResultsToStopped();
        }
        if (eventData.getProfileName().equals(fProfile.getName())) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    updateOverallStatusLabel(eventData.getResults().getStatus());
                    updateButtonPanel(false);
                    fTablePanel.updateTable();
                    fValidationDetailsDialog.updateDetails(fProfile.getName(),
                                                           fSchedulerType,
                                                           fStageResults);
                }
            });
        }
    }

    /**
     * Only the one stage named by the event is replaced; the overall label and the buttons are
     * left unchanged until the finished event arrives.
     */
    public void handleValidationStageUpdated(final ValidationEventData eventData) {
        if (eventData.getProfileName().equals(fProfile.getName())) {
            updateStageResults(eventData.getStage(), eventData.getResults());
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                        fTablePanel.updateTable();
                        fValidationDetailsDialog.updateDetails(fProfile.getName(),
                                                               fSchedulerType,
                                                               fStageResults);
                }
            });
        }
    }

    /**
     * All five stages are put with null, so the map size, and with it the table's row count, stays
     * at five. The table does not depend on the map's iteration order, because getValueAt maps
     * each row to its stage explicitly.
     */
    private void initializeStageResults() {
        fStageResults.put(ValidationStage.PARCLUSTER, null);
        fStageResults.put(ValidationStage.INDEPENDENT_JOB, null);
        fStageResults.put(ValidationStage.COMMUNICATING_POOL_JOB, null);
        fStageResults.put(ValidationStage.COMMUNICATING_SPMD_JOB, null);
        fStageResults.put(ValidationStage.MATLABPOOL, null);
    }

    private void updateStageResults(ValidationStage stage, ValidationResults results) {
        fStageResults.put(stage, results);
    }

    /**
     * For example, if PARCLUSTER has PASSED, INDEPENDENT_JOB is RUNNING and the rest are null,
     * then only INDEPENDENT_JOB is replaced, with a new STOPPED result.
     */
    private void updateStageResultsToStopped() {
        for (Map.Entry<ValidationStage, ValidationResults> entry : fStageResults.entrySet()) {
            ValidationResults results = entry.getValue();

            // Only update results for those stages which are currently
            // "running".  All others are left as they are.
            if (results != null && results.getStatus().equals(ValidationStatus.RUNNING)) {
                // The description comes from the resource bundle and the three remaining strings
                // are empty.
                final ValidationResults validationResults =
                    new ValidationResults(ValidationStatus.STOPPED,
                                          sRes.getString("ValidationPanel.ValidationResults.Stopped.Description"),
                                          "", "", "");
                updateStageResults(entry.getKey(), validationResults);
            }
        }
    }

    /**
     * Maps each status to its icon. A status with no case here fails the assertion, or returns
     * null when assertions are disabled.
     */
    private static ParallelIcon getStatusIcon(ValidationStatus status) {
        switch (status) {
            case NOT_RUN:
                return ParallelIcon.NOT_RUN;
            case RUNNING:
                return ParallelIcon.RUNNING;
            case PASSED:
                return ParallelIcon.PASSED;
            case FAILED:
                return ParallelIcon.FAILED;
            case SKIPPED:
                return ParallelIcon.SKIPPED;
            case STOPPED:
                return ParallelIcon.STOPPED;
        }
        assert false : "Unknown validation status = " + status;
        return null;
    }

    // Update both the text, and the icon of a JLabel.
    private static void updateStatusLabelAndIcon(JLabel statusLabel,
                                                 ValidationStatus status,
                                                 ImageObserver repaintObserver) {
        statusLabel.setText(status.getDisplayString());
        final ParallelIcon statusIcon = getStatusIcon(status);
        // Icons that are not animated are shared and set on the label directly.
        Icon staticIcon = statusIcon.getIcon();
        if (statusIcon.isAnimated()) {
            // Each animated label gets its own ImageIcon, created from the Image
            // of the shared one, which repaints through the given observer.
            staticIcon = new ImageIcon(((ImageIcon)staticIcon).getImage());
            ((ImageIcon)staticIcon).setImageObserver(repaintObserver);
        }
        // The icon is set after the text, so the label always shows a status text and icon that
        // match.
        statusLabel.setIcon(staticIcon);
    }

    /**
     * Destroy this object
     */
    public void destroy() {
        // Only the profile reference is released here; the handlers read fProfile, so they are not
        // expected to run after destroy.
        fProfile = null;
    }

    /**
     * Reads the shared map live on every call, with a fixed mapping from row to stage and three
     * columns: stage, status and description.
     */
    private static final class ValidationStageResultsTableModel extends AbstractTableModel {
        private static final int STAGE_COLUMN = 0;
        private static final int STATUS_COLUMN = 1;
        private static final int DESCRIPTION_COLUMN = 2;

        private static final int PARCLUSTER_ROW = 0;
        private static final int INDEPENDENT_JOB_ROW = 1;
        private static final int COMMUNICATING_SPMD_JOB_ROW = 2;
        private static final int COMMUNICATING_POOL_JOB_ROW = 3;
        private static final int MATLABPOOL_ROW = 4;

        private final Map<ValidationStage, ValidationResults> fStageResults;

        private ValidationStageResultsTableModel(Map<ValidationStage, ValidationResults> stageResults) {
            fStageResults = stageResults;
        }

        public int getRowCount() {
            return fStageResults.size();
        }

        public int getColumnCount() {
            return 3;
        }

        /**
         * An unknown column fails the assertion, or falls back to AbstractTableModel's
         * spreadsheet-style name (for example "D" for column 3) when assertions are disabled.
         */
        public String getColumnName(int column){
            String name;
            if(column == STAGE_COLUMN) {
                name = sRes.getString("ValidationPanel.StageTableColumn");
            } else if(column == STATUS_COLUMN) {
                name = sRes.getString("ValidationPanel.StatusTableColumn");
            } else if(column == DESCRIPTION_COLUMN) {
                name = sRes.getString("ValidationPanel.DescriptionTableColumn");
            } else {
                assert false : "Unknown column index " + column;
                name = super.getColumnName(column);
            }
            return name;
        }

        // Maps each table row to its validation stage.
        public Object getValueAt(int row, int column) {
            // A row outside 0 to 4 leaves the stage null, so column 0 returns null for it.
            ValidationStage stage = null;
            if (row == PARCLUSTER_ROW) {
                stage = ValidationStage.PARCLUSTER;
            } else if(row == INDEPENDENT_JOB_ROW) {
                stage = ValidationStage.INDEPENDENT_JOB;
            } else if(row == COMMUNICATING_SPMD_JOB_ROW) {
                stage = ValidationStage.COMMUNICATING_SPMD_JOB;
            } else if(row == COMMUNICATING_POOL_JOB_ROW) {
                stage = ValidationStage.COMMUNICATING_POOL_JOB;
            } else if(row == MATLABPOOL_ROW) {
                stage = ValidationStage.MATLABPOOL;
            }

            // If the column index is 0, we just want the object.  Deriving the
            // displayed values from this object is deferred to the table renderer.
            if (column == STAGE_COLUMN) {
                return stage;
            }
            // If we are not requesting information from the first column, then
            // we need a ValidationResults object.
            final ValidationResults stageResults = fStageResults.get(stage);

            if(column == STATUS_COLUMN) {
                // A null result reads as NOT_RUN, which is the same default the details dialog
                // uses.
                return stageResults != null ? stageResults.getStatus() : ValidationStatus.NOT_RUN;
            } else if(column == DESCRIPTION_COLUMN) {
                // The description is blank for stages that have not run, are running or have
                // passed. FAILED, SKIPPED and STOPPED show it; a stage stopped by
                // updateStageResultsToStopped shows the stopped text from the resource bundle.
                return stageResults == null ||
                       stageResults.getStatus().equals(ValidationStatus.RUNNING) ||
                       stageResults.getStatus().equals(ValidationStatus.PASSED) ? "" :
                       stageResults.getDescription();
            } else {
                assert false : "Unknown column index " + column;
                return "";
            }
        }
    }

    private static final class StageTableCellRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {
            // Show the display string of the stage object given by the table model
            String str = ((ValidationStage)value).getDisplayString();
            // The superclass call applies the selection and focus colors and sets the text to
            // value.toString(); the next line then replaces that text with the display string.
            JLabel renderComponent =
                (JLabel) super.getTableCellRendererComponent(table, value,
                                                             isSelected, hasFocus,
                                                             row, column);
            renderComponent.setText(str);
            return renderComponent;
        }
    }

    private static final class StatusTableCellRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {
            // The model never returns null for this column, because a stage with no results is
            // given NOT_RUN.
            ValidationStatus status = (ValidationStatus)value;
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, value,
                                                                        isSelected, hasFocus,
                                                                        row, column);
            // The table is passed as the image observer because renderer labels are only used to
            // paint cells, so an animated icon frame repaints the table.
            updateStatusLabelAndIcon(label, status, table);
            return label;
        }
    }
}
