package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mde.cmdhist.CmdHistory;
import com.mathworks.mlservices.MLLicenseChecker;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MFileType;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MFileTypeFinder;
import com.mathworks.mlwidgets.explorer.model.actions.CoreMenuSection;
import com.mathworks.util.Predicate;

import java.util.ResourceBundle;

/**
 * Provider of an action to run a script as a batch job.
 */
public class RunBatchJobActionProvider implements ActionProvider {

    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle( "com.mathworks.toolbox.distcomp.ui.resources.RES_desk_localized" );

    /* Action to run as batch from the directory explorer */
    private static final ActionDefinition RUN_AS_BATCH = new ActionDefinition(
        "runAsBatchJob",
        CoreMenuSection.OPEN.getSection(),
        RESOURCE.getString( "RunAsBatchJob.MenuItem.Label" )
    );

    /**
     * The MATLAB function is called through feval. Its first two outputs must be the job id and
     * the command text.
     */
    private static final String BATCH_UI_HELPER_FCN = "parallel.internal.ui.runAsBatchJob";

    // The license is checked in the background; the action is only allowed once the check is done.
    private static boolean sHasDCTLicense = false;
    /**
     * Kick off the checking of the license asynchronously so it is preparing while we construct the
     * rest of the UI.
     */
    static {
        // The license check runs once, in the background. Until it finishes, the flag stays false
        // and isApplicable rejects every location.
        final Thread t = new Thread( new Runnable() {
            public void run() {
                sHasDCTLicense = MLLicenseChecker.hasLicense( "Distrib_Computing_Toolbox" );
            }
        } );
        // As a daemon thread, the check does not keep the JVM alive.
        t.setDaemon( true );
        t.start();
    }

    //******************************************************************************
    // START OF ACTIONPROVIDER INTERFACE METHODS
    //******************************************************************************

    public boolean isApplicable( final FileSystemEntry location ) {
        // This is false before the license check completes, and for null locations, folders and
        // files that are not MATLAB code.
        return sHasDCTLicense && ( location != null ) && !location.isFolder()
               && MLFileUtils.isMatlabCodeFile( location.getLocation().toString() );
    }

    /**
     * RUN_AS_BATCH is positioned relative to the core RUN action in the context menu.
     */
    public void configureActions( ActionRegistry registry ) {
        // Place the action in the context menu
        registry.setActionPosition( registry.getAction( CoreActionID.RUN ).getDefinition(),
                                    RUN_AS_BATCH );

        // Action properties
        final ActionConfiguration configuration = registry.defineAction( RUN_AS_BATCH );
        configuration.setEnabled( new Predicate<ActionInput>() {
            public boolean accept( ActionInput actionInput ) {
                // Only the first selected entry is examined.
                final FileSystemEntry fileEntry = actionInput.getSelection().get( 0 );
                // Only scripts enable the action, while the visibility check below also accepts
                // functions. A function therefore shows a disabled item.
                return ( ( fileEntry != null ) && !fileEntry.isFolder() && MFileTypeFinder.findMFileType( fileEntry ).equals( MFileType.SCRIPT ) );
            }
        } );
        configuration.setVisibleOnContextMenu( new Predicate<ActionInput>() {
            public boolean accept( ActionInput actionInput ) {
                final FileSystemEntry fileEntry = actionInput.getSelection().get( 0 );
                return ( ( fileEntry != null ) && !fileEntry.isFolder() && ( MFileTypeFinder.findMFileType( fileEntry ).equals( MFileType.SCRIPT ) ||
                         MFileTypeFinder.findMFileType( fileEntry ).equals( MFileType.FUNCTION ) ) );
            }
        } );
        // The action runs only for an explicit single-file selection. It reports COMPLETED as soon
        // as the MATLAB work is queued, not when the job finishes.
        configuration.setCode( SelectionMode.EXPLICIT_SINGLE_FILE_SELECTION,
                               new StatusRunnable<ActionInput>() {
                                 public Status run( ActionInput input ) {
                                     RunBatchJobActionProvider.runAsBatchJobInMatlab( input.getSelection().get( 0 ) );
                                     return Status.COMPLETED;
                                 }
                             } );
    }

    //******************************************************************************
    // START OF RunBatchJobActionProvider SPECIFIC METHODS
    //******************************************************************************

    /**
     * Submit the file location as a batch job to the MATLAB pool and update the
     * job monitor, if applicable.
     */
    private static void runAsBatchJobInMatlab( final FileSystemEntry fileSystemEntry ) {

        new MatlabWorker() {

            public Object runOnMatlabThread() throws Exception {
                assert( fileSystemEntry != null ) : "The filesystementry should never be null.";
                // Only the file name is passed, not the full path. Three outputs are requested,
                // and the first two are read below.
                return feval( BATCH_UI_HELPER_FCN, new Object[] { fileSystemEntry.getName() }, 3 );
            }

            // run on the AWT-EDT.
            // The job monitor must be updated on the event dispatch thread.
            public void runOnAWTEventDispatchThread( Object result ) {

                // Extract the outputs.
                final String uuid = (String) ( (Object[]) result )[ 0 ];
                // Element 0 is the job id and element 1 is the command that is recorded in the
                // command history.
                final String command = (String) ( (Object[]) result )[ 1 ];

                // Log the command in the command history.
                CmdHistory.getInstance().add( command );

                // Add the job to the job watcher
                JobMonitorDesktopClient.getInstance().updateJobMonitor( uuid );
            }

            // Exceptions are dropped. When the MATLAB call fails, neither the command history nor
            // the job monitor is updated.
            protected void handleException( Exception exception, boolean isInteractive ) {
                // Errors are suppressed and not logged.
            }

        }.start();

    }
}
