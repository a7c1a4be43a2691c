/*
 * Builds a panel that shows the jobs of the selected profile's cluster and drives JobMonitorModel
 * from user input. Choosing a profile in the combo box sets the model's profile selection, and the
 * check box switches between the user's rows and all users' rows. The update panel asks the model
 * to refresh, always on the event dispatch thread. The model answers with property change events,
 * which handleModelChange turns into new table data or error text. Context menu actions read the
 * selected row from the same row list the table shows and pass that job to the model.
 */
package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.toolbox.distcomp.ui.UpdatePanel;
import com.mathworks.toolbox.distcomp.ui.profile.model.Profile;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;
import com.mathworks.toolbox.distcomp.ui.widget.TablePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 * The Job Monitor: the jobs of the cluster of a profile (the user's own, or all users'), updated
 * now and then by the engine, with the actions on a job in the table's context menu. A failure
 * that the engine reports is shown below the table.
 */
public final class JobMonitorUI extends MJPanel {
    /**
     * Owns the profile selection, the job rows and the job operations; every UI action goes
     * through it, and every change comes back as a property change event.
     */
    private final JobMonitorModel fModel;
    private final ProfileManager fProfileManager;
    /**
     * Replaced wholesale by handleModelChange; its row indexes match the list chosen by the
     * all-users flag, which JobAction relies on.
     */
    private final JobMonitorTableModel fTableModel = new JobMonitorTableModel();
    private final TablePanel fTablePanel;
    private final MJComboBox fProfileComboBox;
    /**
     * Shows the last failure the model reported; cleared whenever another profile is selected.
     */
    private final MJLabel fErrorLabel = new MJLabel();
    private final UpdatePanel fUpdatePanel;

    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui");

    private JobMonitorUI(ProfileManager profileManager) {
        super(new BorderLayout());
        fProfileManager = profileManager;
        fModel = new JobMonitorModel();

        // The combo box items are the profile names in the manager's order, read once here.
        final List<String> names = new ArrayList<String>();
        for (Profile profile : profileManager.getProfiles()) {
            names.add(profile.getName());
        }
        fProfileComboBox = new MJComboBox(names.toArray());
        fProfileComboBox.setName("JobMonitor.ProfileComboBox");
        // Fires both on a user's choice and on setSelectedItem from updateProfile, so every
        // profile change goes through selectProfile.
        fProfileComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectProfile((String) fProfileComboBox.getSelectedItem());
            }
        });
        final MJCheckBox allUsers = new MJCheckBox(sRes.getString("jobmonitor.showallusers.checkbox"));
        allUsers.setName("JobMonitor.ShowAllUsersCheckBox");
        allUsers.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fModel.setShowJobsFromAllUser(allUsers.isSelected());
            }
        });
        final MJPanel top = new MJPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new MJLabel(sRes.getString("jobmonitor.profile.label")));
        top.add(fProfileComboBox);
        top.add(allUsers);

        fTablePanel = new TablePanel(fTableModel, "JobMonitorTable");
        fTablePanel.setContextMenu(createContextMenu());

        fUpdatePanel = new UpdatePanel(new Runnable() {
            @Override
            public void run() {
                // Moves the model update onto the event dispatch thread, whatever thread the
                // update panel runs this Runnable on.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        fModel.update();
                    }
                });
            }
        }, true);
        // Lets the update panel follow the model's update state.
        fModel.addUpdateChangeListener(fUpdatePanel);

        fErrorLabel.setForeground(Color.RED);
        fErrorLabel.setName("JobMonitor.ErrorLabel");
        final MJPanel bottom = new MJPanel(new BorderLayout());
        bottom.add(fErrorLabel, BorderLayout.NORTH);
        bottom.add(fUpdatePanel.getComponent(), BorderLayout.SOUTH);

        add(top, BorderLayout.NORTH);
        add(fTablePanel, BorderLayout.CENTER);
        add(bottom, BorderLayout.SOUTH);

        // Registered last, after every component exists, because handleModelChange writes to the
        // table model and the error label.
        fModel.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                handleModelChange(event);
            }
        });
        setName("JobMonitorUI");
    }

    /**
     * @return a job monitor of the clusters of the profile manager's profiles
     */
    public static JobMonitorUI create(ProfileManager profileManager) {
        return new JobMonitorUI(profileManager);
    }

    /** Updates the jobs now and then, and now. */
    public void startAutoUpdating() {
        fUpdatePanel.startAutoUpdating();
        // If no profile has been chosen yet, the first start selects the default profile, which
        // also loads its jobs; later starts leave the selection as it is.
        if (fModel.getProfileSelection().getSelection() == null) {
            updateProfile(fProfileManager.getDefaultProfileName());
        }
    }

    public void stopAutoUpdating() {
        fUpdatePanel.stopAutoUpdating();
    }

    /**
     * Shows the jobs of the cluster of the named profile.
     */
    public void updateProfile(String profileName) {
        // A null or unknown name is ignored, and the current profile stays shown.
        if (profileName == null || fProfileManager.getProfile(profileName) == null) {
            return;
        }
        // A plain refresh is enough only when the name is already shown and the model has a
        // selection. Otherwise setSelectedItem fires the combo box's action listener, which
        // selects the profile in the model. JComboBox fires that listener even when the item is
        // unchanged.
        if (profileName.equals(fProfileComboBox.getSelectedItem()) && fModel.getProfileSelection().getSelection() != null) {
            fModel.update();
        } else {
            fProfileComboBox.setSelectedItem(profileName);
        }
    }

    /** @return the jobs' table */
    public TablePanel getTablePanel() {
        return fTablePanel;
    }

    private void selectProfile(String name) {
        // Clearing first keeps an error from the previous profile from appearing beside the new
        // profile's jobs.
        fErrorLabel.setText("");
        fModel.getProfileSelection().setSelection(fProfileManager.getProfile(name));
    }

    private void handleModelChange(PropertyChangeEvent event) {
        final String property = event.getPropertyName();
        if (JobMonitorModel.ALL_USERS_JOB_TABLE_ROWS_CHANGED_PROPERTY.equals(property)
            || JobMonitorModel.INDIVIDUAL_USER_JOB_TABLE_ROWS_CHANGED_PROPERTY.equals(property)
            || JobMonitorModel.SHOW_JOBS_FROM_ALL_USER_CHANGED_PROPERTY.equals(property)) {
            // Any of these three events rebuilds the table from the list the all-users flag picks,
            // so toggling the flag swaps which rows are shown.
            fTableModel.updateTableData(fModel.isShowJobsFromAllUser()
                                        ? fModel.getAllUsersJobTableRows() : fModel.getIndividualUserJobTableRows());
        } else if (JobMonitorModel.UPDATE_ABORTED.equals(property)) {
            fErrorLabel.setText(sRes.getString("jobmonitor.updateaborted.label"));
        } else if (event.getNewValue() instanceof String) {
            // MATLAB_ERROR and the errors of the job actions carry the engine's message.
            fErrorLabel.setText((String) event.getNewValue());
        }
    }

    /**
     * Each item's label and the case it runs come from the same resource key; the separators group
     * viewing, output, job control and the pool.
     */
    private MJPopupMenu createContextMenu() {
        final MJPopupMenu menu = new MJPopupMenu();
        menu.add(new JobAction("jobmonitor.action.showdetails"));
        menu.add(new JobAction("jobmonitor.action.showerrors"));
        menu.add(new JobAction("jobmonitor.action.showwarnings"));
        menu.add(new JobAction("jobmonitor.action.showdiary"));
        menu.addSeparator();
        menu.add(new JobAction("jobmonitor.action.fetchoutputs"));
        menu.add(new JobAction("jobmonitor.action.loadvariables"));
        menu.addSeparator();
        menu.add(new JobAction("jobmonitor.action.cancel"));
        menu.add(new JobAction("jobmonitor.action.delete"));
        menu.addSeparator();
        menu.add(new JobAction("jobmonitor.action.closepool"));
        return menu;
    }

    /** An action of the context menu, on the job selected in the table (or the pool). */
    private final class JobAction extends MJAbstractAction {
        /**
         * Serves both as the resource key for the label and as the selector for what
         * actionPerformed does.
         */
        private final String fKey;

        JobAction(String key) {
            super(sRes.getString(key));
            fKey = key;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The index is taken against the same list the table was filled from, so it maps to
            // the job shown on that row.
            final int row = fTablePanel.getSelectedRow();
            final List<JobTableRowModel> rows = fModel.isShowJobsFromAllUser()
                                                ? fModel.getAllUsersJobTableRows() : fModel.getIndividualUserJobTableRows();
            // Closing the pool concerns no job, so it runs before the row check and works with
            // nothing selected.
            if (fKey.endsWith("closepool")) {
                fModel.closeMATLABPool();
                return;
            }
            // With nothing selected the row is -1; a row beyond the list is ignored too.
            if (row < 0 || row >= rows.size()) {
                return;
            }
            // Cancel and delete take a list of jobs, so the single job is wrapped in a one-element
            // list.
            final List<JobTableRowModel> jobs = new ArrayList<JobTableRowModel>();
            jobs.add(rows.get(row));
            final JobTableRowModel job = jobs.get(0);
            // The case is the key's last segment: "jobmonitor.action.showdetails" gives
            // "showdetails".
            switch (fKey.substring(fKey.lastIndexOf('.') + 1)) {
                case "showdetails":
                    fModel.showJobDetails(job);
                    break;
                case "showerrors":
                    fModel.showErroredTasksInJob(job);
                    break;
                case "showwarnings":
                    fModel.showTasksWithWarningsInJob(job);
                    break;
                case "showdiary":
                    fModel.showDiary(job);
                    break;
                case "fetchoutputs":
                    fModel.fetchOutput(job);
                    break;
                case "loadvariables":
                    fModel.loadVariables(job);
                    break;
                case "cancel":
                    fModel.cancelJob(jobs);
                    break;
                // Only the delete key reaches here, since every other menu key has its own case or
                // returned above.
                default:
                    fModel.deleteJob(jobs);
                    break;
            }
        }
    }
}
