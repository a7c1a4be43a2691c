package com.mathworks.toolbox.distcomp.local;

import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A Callable that is responsible for running a process to completion that carries out
 * a single task of a concurrent job.
 */
final class ConcurrentTaskCommand implements Callable<Integer> {
    
    /** The rank of the current task. */
    private final int fLabRank;
    
    /**
     * This class never closes this stream, so whoever passed it in must close it.
     */
    private final FileOutputStream fOutputStream;
    
    /** The number of labs associated with this task. */
    private final int fNumLabs;
    
    /** The underlying command that we use for creating and redirecting a child process. */
    private final AbstractExecutableCommand fCommand;
    
    /** The underlying process we run to completion. */
    private Process fProcess;
    
    /**
     * Construct a new task command with the given labRank and number of labs.
     * @param labRank Rank of the task, starting at zero. 
     * @param numLabs Number of tasks associated with this job.
     * @param command command used to create the process
     * @param outStream stream that receives the output of the process
     */
    ConcurrentTaskCommand( final int labRank, 
                           final int numLabs,
                           final AbstractExecutableCommand command, 
                           final FileOutputStream outStream ) { 
        fLabRank = labRank;
        fOutputStream = outStream;
        fNumLabs = numLabs;
        fCommand = command;
    }
    
    /**
     * Get the Process associated with this task.
     * @return Process, or null if it has not been created yet.
     */
    Process getProcess() {
        return fProcess;
    }
    
    @Override
    public Integer call() throws IOException { 
        // Set to true only after the wait returns. Any exception or interrupt leaves it false, so
        // the finally block destroys the child.
        boolean processFinishedNormally = false;
        // Starts non-zero, so an interrupted run reports 1 rather than success.
        int returnCode = 1;
        try {
            
            // Configure the environment for the subprocess that will be spawned to
            // handle this particular task of the job.
            final Map<String, String> extraEnvironment = new HashMap<String, String>();
            // The worker count and the one-based index reach the child only through these
            // variables.
            extraEnvironment.put("MDCE_NUMLABS", Integer.toString(fNumLabs));
            // The child index is one-based: rank 0 gives "1", and rank 3 of 4 gives "4".
            extraEnvironment.put("MDCE_LABINDEX", Integer.toString(fLabRank + 1));
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "About to start process with labindex " + (fLabRank + 1));
            // Create the process
            fProcess = fCommand.createProcessFromBuilderWithRetry(extraEnvironment);
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Created process with labindex " + (fLabRank + 1));
            // The output prefix uses the zero-based rank, so the lab with MDCE_LABINDEX 1 writes
            // lines tagged "[0]".
            final String labIndentifierPrefix = "[" + fLabRank + "]";
            
            // Run the process and direct the output to the output log of the AbstractExecutableCommand
            // that created this process.
            returnCode = ProcessUtilities.waitForProcessWithRedirection(fProcess, 
                                                                        fCommand.getStreamRedirector(), 
                                                                        fOutputStream,
                                                                        labIndentifierPrefix);
            processFinishedNormally = true;
        } catch (InterruptedException ie) {
            // The process is destroyed below.
        } finally {
            final int labIndex = fLabRank + 1;
            if (processFinishedNormally) {
                PackageInfo.LOGGER.log(DistcompLevel.TWO, "Process with labindex " + labIndex + " has finished with code: " + returnCode);
            } else {
                // interrupted or exception occured
                PackageInfo.LOGGER.log(DistcompLevel.TWO, "Process with labindex " + labIndex + " is about to be destroyed.");
                // Still null if createProcessFromBuilderWithRetry threw, so no process exists to
                // destroy.
                if (fProcess != null) {
                    fProcess.destroy();
                }
            }
        }
        // Reached on normal completion or after an interrupt; on interrupt this is 1. Other
        // exceptions propagate once the finally block has run.
        return returnCode;
    }

}
