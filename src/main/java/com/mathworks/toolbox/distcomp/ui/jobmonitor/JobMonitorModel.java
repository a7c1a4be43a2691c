package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.toolbox.distcomp.ui.PackageInfo;
import com.mathworks.toolbox.distcomp.ui.UpdateChangeListener;
import com.mathworks.toolbox.distcomp.ui.UpdateChangeSupport;
import com.mathworks.toolbox.distcomp.ui.model.Selection;
import com.mathworks.toolbox.distcomp.ui.model.SelectionEvent;
import com.mathworks.toolbox.distcomp.ui.model.SelectionListener;
import com.mathworks.toolbox.distcomp.ui.profile.model.Profile;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Model behind the job monitor. It keeps the all-users and own-user row lists and runs every
 * action through the MATLAB helper on a MatlabWorker.
 */
final class JobMonitorModel {
    private final Selection<Profile> fProfileSelection;
    private boolean fShowJobsFromAllUser;
    private List<JobTableRowModel> fAllUsersJobTableRows;
    private List<JobTableRowModel> fIndividualUserJobTableRows;
    
    // Need to register listeners to handle property change events for objects
    // which model is interested in but does not know about directly.
    private PropertyChangeSupport fPropertyChangeSupport;

    /** Property describing when the ShowJobsFromAllUser model's property change. */
    public static final String SHOW_JOBS_FROM_ALL_USER_CHANGED_PROPERTY = "ShowJobsFromAllUserChanged";

    /** Property describing when the AllUsersJobTableRows model's property change. */
    public static final String ALL_USERS_JOB_TABLE_ROWS_CHANGED_PROPERTY = "AllUsersJobTableRowsChanged";

    /** Property describing when the IndividualUserJobTableRows model's property change. */
    public static final String INDIVIDUAL_USER_JOB_TABLE_ROWS_CHANGED_PROPERTY = "IndividualUserTableRowsChanged";
    
    /** Property describing when there is an error trying to cancel a job. */
    public static final String CANCEL_JOB_ERRORED = "CancelJobErrored";
    
    /** Property describing when there is an error trying to delete a job. */
    public static final String DELETE_JOB_ERRORED = "DeleteJobErrored";
    
    /** Property describing when there is an error trying to retrieve the details for a job. */
    public static final String SHOW_JOB_DETAILS_ERRORED = "ShowJobDetailsErrored";
    
    /** Property describing when there is an error trying to show tasks that errored. */
    public static final String SHOW_ERRORED_TASKS_ERRORED = "ShowErroredTasksErrored";
    
    /** Property describing when there is an error trying to show tasks with warnings. */
    public static final String SHOW_TASKS_WITH_WARNINGS_ERRORED = "ShowTasksWithWarningsErrored";
    
    /** Property describing when there is an error trying to load the variables from a job. */
    public static final String LOAD_VARIABLES_ERRORED = "LoadVariablesErrored";
    
    /** Property describing when there is an error trying to fetch the outputs from a job. */
    public static final String FETCH_OUTPUTS_ERRORED = "FetchOutputsErrored";
    
    /** Property describing when there is an error trying to view the diary for a job. */
    public static final String SHOW_DIARY_ERRORED = "ShowDiaryErrored";
    
    /** Property describing when there is an error trying to close the MATLAB pool. */
    public static final String CLOSE_MATLAB_POOL_ERRORED = "CloseMATLABPoolErrored";
    
    /** Property describing when there is an error returned by a MATLAB function call. */
    public static final String MATLAB_ERROR = "MatlabError";
    
    /** Property describing when an update is aborted by the user. This can happen if
     * they do not enter credentials when they are prompted to do so. */
    public static final String UPDATE_ABORTED = "UpdateAborted";
    
    private UpdateChangeSupport fUpdateChangeSupport;
    
    // Helper function to call.
    private static final String JOB_MONITOR_HELPER_FCN = "parallel.internal.ui.jobMonitorHelper";
    
    // Different allowed options.
    private static final String UPDATE_OPTION = "update";
    private static final String CANCEL_JOB_OPTION = "cancelJob";
    private static final String DELETE_JOB_OPTION = "deleteJob";
    private static final String SHOW_JOB_DETAILS_OPTION = "showJobDetails";
    private static final String SHOW_ERRORED_TASKS_IN_JOB_OPTION = "showErroredTasksInJob";
    private static final String SHOW_TASKS_WITH_WARNINGS_IN_JOB_OPTION = "showTasksWithWarningsInJob";
    private static final String LOAD_VARIABLES_OPTION = "loadVariables";
    private static final String FETCH_OUTPUTS_OPTION = "fetchOutputs";
    private static final String SHOW_DIARY_OPTION = "showDiary";
    private static final String CLOSE_MATLAB_POOL_OPTION = "closeMATLABPool";
    
    private static final String MATLAB_INTERRUPTED_ERROR_MSG = "InterruptException(ctrl-c)";

    private static final String ABORT_BY_USER_ERROR_ID = "parallel:cluster:mjs.NoCredentialsEntered";
    
    private static final int NARGOUT_UPDATE_OPTION = 4;
    
    private static final Boolean FOR_DESKTOP = true;

    /**
     * Create a new JobMonitorModel.
     */
    JobMonitorModel() {
        fPropertyChangeSupport = new PropertyChangeSupport( this );
        fUpdateChangeSupport = new UpdateChangeSupport();
        fShowJobsFromAllUser = false;
        fAllUsersJobTableRows = new ArrayList<JobTableRowModel>();
        fIndividualUserJobTableRows = new ArrayList<JobTableRowModel>();
        fProfileSelection = new Selection<Profile>(null);
        
        // Every change of profile selection triggers a full refresh of both row lists.
        fProfileSelection.addSelectionListener(new SelectionListener<Profile>() {
            public void selectionChanged( SelectionEvent<Profile> theEvent ) {
                update(); 
            }
        });     
    }

    /**
     * Get all the users job table rows.
     * @return the list containing all the users job table rows.
     */
    List<JobTableRowModel> getAllUsersJobTableRows() {
        // Ensure external clients cannot modify rows.
        return Collections.unmodifiableList(fAllUsersJobTableRows);
    }

    /**
     * Set all the users job table rows.
     * @param allUsersJobTableRows the list containing all the users job table rows.
     */
    void setAllUsersJobTableRows(List<JobTableRowModel> allUsersJobTableRows) {
        // If the rows are changing notify any observers.
        List<JobTableRowModel> oldAllUsersJobTableRows = fAllUsersJobTableRows;
        // The list is stored as given, not copied. PropertyChangeSupport skips the event when old
        // and new are equal and non-null, so a new list with equal rows notifies nobody.
        fAllUsersJobTableRows = allUsersJobTableRows;
        fPropertyChangeSupport.firePropertyChange(ALL_USERS_JOB_TABLE_ROWS_CHANGED_PROPERTY,
                oldAllUsersJobTableRows, fAllUsersJobTableRows);
    }

    /**
     * Get current users job table rows.
     * @return the list containing current users job table rows.
     */
    List<JobTableRowModel> getIndividualUserJobTableRows() {
        // Ensure external clients cannot modify rows.
        return Collections.unmodifiableList(fIndividualUserJobTableRows);
    }

    /**
     * Set current users job table rows.
     * @param individualUserJobTableRows the list containing current users job table rows.
     */
    void setIndividualUserJobTableRows(List<JobTableRowModel> individualUserJobTableRows) {
        // If the rows are changing notify any observers.
        List<JobTableRowModel> oldIndividualUserJobTableRows = fIndividualUserJobTableRows;
        fIndividualUserJobTableRows = individualUserJobTableRows;
        fPropertyChangeSupport.firePropertyChange(INDIVIDUAL_USER_JOB_TABLE_ROWS_CHANGED_PROPERTY,
                oldIndividualUserJobTableRows, fIndividualUserJobTableRows);
    }

    /**
     * Determine if jobs from all user will be shown.
     * @return true if this job will show jobs from all users, false otherwise.
     */
    boolean isShowJobsFromAllUser() {
        return fShowJobsFromAllUser;
    }

    /**
     * Sets if this job will display jobs from all users.
     * @param showJobsFromAllUser if true, then this job model will show jobs from all users,
     * false only show jobs from data location.
     */
    void setShowJobsFromAllUser(boolean showJobsFromAllUser) {
        // If the showing behaviour is changing notify any observers.
        boolean oldShowJobsFromAllUser = fShowJobsFromAllUser;
        // Setting the same value again fires no event, because equal non-null old and new values
        // are ignored.
        fShowJobsFromAllUser = showJobsFromAllUser;
        fPropertyChangeSupport.firePropertyChange(SHOW_JOBS_FROM_ALL_USER_CHANGED_PROPERTY,
                oldShowJobsFromAllUser, fShowJobsFromAllUser);
    }

    /**
     * Return the current profile selection model.
     * @return the profile selection model.
     */
    Selection<Profile> getProfileSelection() {
        return fProfileSelection;
    }

    /**
     * Return the name of the currently selected profile.
     * @return the name of the current selected profile.
     */
    private String getSelectedProfileName() {
        return fProfileSelection.getSelection().getName();
    }
    
    /**
     * Update the job table rows and which are in the table.
     */
    void update() {
        // The MATLAB call and the update-started notice run in runOnMatlabThread. The returned
        // array is unpacked and applied in runOnAWTEventDispatchThread.
        new MatlabWorker() {
            @Override
            public Object runOnMatlabThread() throws Exception {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR,"Job Monitor: RunOnMatlabThread in update()");
                // Every path below follows this with exactly one of fireUpdateCanceled or
                // fireUpdateFinished. Listeners can rely on that pairing to end a busy state.
                fUpdateChangeSupport.fireUpdateStarted();
                // Request four output arguments without showing the output.
                return feval(JOB_MONITOR_HELPER_FCN, new Object[] { UPDATE_OPTION, FOR_DESKTOP, getSelectedProfileName() }, 
                    NARGOUT_UPDATE_OPTION, false);
            }

            @Override
            public void runOnAWTEventDispatchThread(Object result) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR,"Job Monitor: RunOnEdtThread in update()");
                @SuppressWarnings("unchecked")
                List<JobTableRowModel> allUsersJobTableRows = (List<JobTableRowModel>) ((Object[]) result)[0];
                @SuppressWarnings("unchecked")
                List<JobTableRowModel> individualUserJobTableRows = (List<JobTableRowModel>) ((Object[]) result)[1];
                String matlabError = (String) ((Object[]) result)[2];
                String matlabErrorId = (String) ((Object[]) result)[3];

                // Both lists are replaced before any error event fires, so MATLAB_ERROR listeners
                // already see the new rows.
                setAllUsersJobTableRows(allUsersJobTableRows);
                setIndividualUserJobTableRows(individualUserJobTableRows);
                
                if (matlabError.length() > 0) {
                    fPropertyChangeSupport.firePropertyChange(MATLAB_ERROR, null, matlabError);
                }
                
                // Only the no-credentials id ends the update as canceled, after UPDATE_ABORTED.
                // Any other id, or none, ends it as finished. A MATLAB_ERROR may have fired just
                // above in either case.
                if (matlabErrorId.length() > 0 && matlabErrorId.equals(ABORT_BY_USER_ERROR_ID)) {
                    fPropertyChangeSupport.firePropertyChange(UPDATE_ABORTED, false, true);
                    fUpdateChangeSupport.fireUpdateCanceled();
                } else {
                    fUpdateChangeSupport.fireUpdateFinished();
                }
            }

            @Override
            protected void handleException(Exception e, boolean fromMATLAB) {
                // A Ctrl-C interrupt from MATLAB counts as a cancel with no error report. The
                // cancel notice is posted to the event thread with invokeLater.
                if (fromMATLAB && e.getMessage() != null && e.getMessage().equals(MATLAB_INTERRUPTED_ERROR_MSG)) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            fUpdateChangeSupport.fireUpdateCanceled();
                        }
                    });
                } else {
                    // Any other failure gets the default handling, and the update is then reported
                    // finished rather than canceled.
                    super.handleException(e, fromMATLAB);
                    fUpdateChangeSupport.fireUpdateFinished();
                }                
            }
        }.start();        
    }
    
    /**
     * Cancel the job in the case.
     * @param jobTableRows the list of jobs to cancel.
     */
    void cancelJob(List<JobTableRowModel> jobTableRows) {
        int[] jobIds = getJobIds(jobTableRows);
        // Cancel and delete change the job list, so they hide output and refresh the table on
        // success.
        runMLCodeWithErrorHandling(CANCEL_JOB_OPTION, new Object[] { getSelectedProfileName(), jobIds }, false, CANCEL_JOB_ERRORED, true);
    }
    
    /**
     * Copies job IDs in list order. An empty list gives an empty array, which is still passed to
     * the helper.
     */
    private static int[] getJobIds(List<JobTableRowModel> jobTableRows) {
        int[] jobIds = new int[jobTableRows.size()];
        for (int i = 0; i < jobTableRows.size(); i++) {
            jobIds[i] = jobTableRows.get(i).getJobID();
        }
        return jobIds;
    }
    
    /**
     * Delete the job in the case.
     * @param jobTableRows the list of jobs to delete.
     */
    void deleteJob(List<JobTableRowModel> jobTableRows) {
        int[] jobIds = getJobIds(jobTableRows);
        runMLCodeWithErrorHandling(DELETE_JOB_OPTION, new Object[] { getSelectedProfileName(), jobIds }, false, DELETE_JOB_ERRORED, true);
    }
    
    /**
     * Show the job details in the case.
     * @param jobTableRow the job.
     */
    void showJobDetails(final JobTableRowModel jobTableRow) {
        // Viewing actions show their output and do not refresh the table on success.
        runMLCodeWithErrorHandling(SHOW_JOB_DETAILS_OPTION, new Object[] { getSelectedProfileName(), jobTableRow.getJobID() }, true, SHOW_JOB_DETAILS_ERRORED, false);
    }

    /**
     * Show the errored task in the case.
     * @param jobTableRow the job.
     */
    void showErroredTasksInJob(final JobTableRowModel jobTableRow) {
        // Uses the errored task IDs stored in the row's state model at the last update, not a
        // fresh query.
        runMLCodeWithErrorHandling(SHOW_ERRORED_TASKS_IN_JOB_OPTION, new Object[] { getSelectedProfileName(), jobTableRow.getJobID(), jobTableRow.getJobStateModel().getErroredTaskIDs() }, true, SHOW_ERRORED_TASKS_ERRORED, false);
    }

    /**
     * Show the tasks with warnings in the case.
     * @param jobTableRow the job.
     */
    void showTasksWithWarningsInJob(final JobTableRowModel jobTableRow) {
        runMLCodeWithErrorHandling(SHOW_TASKS_WITH_WARNINGS_IN_JOB_OPTION, new Object[] { getSelectedProfileName(), jobTableRow.getJobID(), jobTableRow.getJobStateModel().getTaskIDsWithWarnings() }, true, SHOW_TASKS_WITH_WARNINGS_ERRORED, false);
    }
    
    /**
     * Fetch the outputs in the case.
     * @param jobTableRow the row in the table.
     */
    void fetchOutput(JobTableRowModel jobTableRow) {
        runMLCodeWithErrorHandling(FETCH_OUTPUTS_OPTION, new Object[] { getSelectedProfileName(), jobTableRow.getJobID() }, true, FETCH_OUTPUTS_ERRORED, false);
    }
    
    /**
     * Load the variables from job in the case.
     * @param jobTableRow job table row to extract the job from.
     */
    void loadVariables(JobTableRowModel jobTableRow) {
        runMLCodeWithErrorHandling(LOAD_VARIABLES_OPTION, new Object[] { getSelectedProfileName(), jobTableRow.getJobID() }, true, LOAD_VARIABLES_ERRORED, false);
    }

    /**
     * Display the diary from job in the case.
     * @param jobTableRow job table row to extract the job from.
     */
    void showDiary(JobTableRowModel jobTableRow) {
        runMLCodeWithErrorHandling(SHOW_DIARY_OPTION, new Object[] { getSelectedProfileName(), jobTableRow.getJobID() }, true, SHOW_DIARY_ERRORED, false);
    }
    
    /**
     * Close the MATLAB Pool in the cluster.
     */
    void closeMATLABPool() {
        // Closing the pool refreshes on success, since the pool's job leaves or changes state.
        runMLCodeWithErrorHandling(CLOSE_MATLAB_POOL_OPTION, new Object[] { getSelectedProfileName() }, true, CLOSE_MATLAB_POOL_ERRORED, true);
    }
    
    /**
     * Runs the helper with arguments [option, FOR_DESKTOP, options...] and zero outputs, so any
     * result is ignored. On a MATLAB error it fires the given property and always refreshes,
     * whatever updateWhenDone says.
     */
    void runMLCodeWithErrorHandling(final String option, final Object[] options, final boolean showOutput, final String property, final boolean updateWhenDone) { 
        final List<Object> input = new ArrayList<Object>();
        input.add(option);
        input.add(FOR_DESKTOP);
        // Only the outer Object[] is spread. An int[] inside it, such as the job IDs, stays one
        // argument.
        input.addAll(Arrays.asList(options));
        new MatlabWorker() {
            @Override
            public Object runOnMatlabThread() throws Exception {
                return feval(JOB_MONITOR_HELPER_FCN, input.toArray(new Object[input.size()]), 0, showOutput);
            }

            @Override
            public void runOnAWTEventDispatchThread(Object result) {
                if (updateWhenDone) {
               	    update();
                }
            }

            @Override
            protected void handleException(Exception e, boolean fromMATLAB) { 
                if (fromMATLAB) {
                    // The old value is null, so the event fires even when the message is null or
                    // repeats an earlier one.
                    fPropertyChangeSupport.firePropertyChange(property, null, e.getMessage());
                    update();
                } else {
                    // Non-MATLAB failures get the default handling only, with no event and no
                    // refresh.
                    super.handleException(e, false);
                }
            }
        }.start();
    }

    /**
     * Add a property change listener to this job monitor model.
     * @param listener the listener to register.
     */
    void addPropertyChangeListener(PropertyChangeListener listener) {
        fPropertyChangeSupport.addPropertyChangeListener(listener);
    }
    
    /**
     * Add an UpdateChangeListener to this job monitor model.
     * @param listener the listener to register.
     */
    void addUpdateChangeListener(UpdateChangeListener listener) {
        fUpdateChangeSupport.addUpdateChangeListener(listener);
    }
}
