package com.mathworks.toolbox.distcomp.local;

import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.util.PlatformInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * MpiexecJobCommand creates a Process using the 'mpiexec' command provided in the
 * MPICH2 distribution to run the supplied commands directly in a new process.
 * <p>
 * This class extends AbstractExecutableCommand, which provides a framework for running
 * the supplied command through a Thread created when the MpiexecJobCommand is
 * submitted.
 * <p>
 * To control the process, MpiexecJobCommand leverages the existing API for
 * AbstractLocalCommand, along with the destroy method of Process itself.
 */
public final class MpiexecJobCommand extends AbstractExecutableCommand {

    // Words that are used for specific arguments or options.
    private static final String sCONFIGFILE_OPTION = "-configfile";
    /**
     * This single string is written as-is into the whitespace-separated config file, where it
     * reads as the option, a host count of 1, and the loopback host.
     */
    private static final String sHOST_LOCATION_OPTION = "-hosts 1 127.0.0.1";
    private static final String sPORT_ARGUMENT = "-port";

    // The underlying process.
    private Process fProcess;

    /** The arguments to mpiexec necessary for environment configuration and MPICH2
     * initialization.
     */
    private List<String> fMpiexecArgs = new Vector<String>();

    /** The arguments to the command being run.
     */
    private List<String> fCommandArgs = new Vector<String>();

    /**
     * The mpiexec configuration file, created in the location given at construction.
     */
    private File fMpiexecConfigFile;

    /**
     * Constructor
     *
     * @param mpiexecArgs
     *            an array of Strings to be used as arguments to mpiexec
     * @param commandArgs
     *            an array of Strings to be used as arguments to the user's command
     * @param environment
     *            an array of environment variables required for this command
     * @param options
     *            an array of options required for creating the ProcessBuilder
     * @param locationToWriteConfigFile
     *            location in which to write the configfile for mpiexec
     * @param logfile
     *            location of the command log.
     * @param requestedWorkers
     *            an array of [min, max] requested for localscheduler invocation
     * @return a created MpiexecJobCommand that has been added to the scheduler
     * @throws IOException, if there was an error creating the configuration file.
     */
    public static MpiexecJobCommand getNewInstance(
            final String[] mpiexecArgs, final String[] commandArgs,
            final String[] environment, final String[] options,
            final String locationToWriteConfigFile, final String logfile,
            int[] requestedWorkers) throws IOException {
        // Must be exactly {min, max}; the relation between the two is not checked here.
        if (requestedWorkers == null || requestedWorkers.length != 2) {
            throw new IllegalStateException("Invalid number of workers argument supplied");
        }
        final MpiexecJobCommand command = new MpiexecJobCommand(mpiexecArgs, commandArgs,
                environment, options, locationToWriteConfigFile, logfile, requestedWorkers[0], requestedWorkers[1]);
        // Registration happens only after construction succeeds, so a failure to create the config
        // file leaves nothing in the scheduler.
        addCommandToScheduler(command);
        return command;
    }

    /**
     * mpiexecArgs needs at least one element. Element 0 becomes the executable, and the rest go
     * only into the config file.
     */
    private MpiexecJobCommand(final String[] mpiexecArgs, final String[] commandArgs,
            final String[] environment, final String[] options,
            final String locationToWriteConfigFile, final String logfile,
            int numberofMinWorkers, int numberofMaxWorkers) throws IOException {

        // The first argument in mpiexecArgs is the location of the binary.
        super(new String[] { mpiexecArgs[0] }, environment, options, logfile, numberofMinWorkers, numberofMaxWorkers);
        // Example: {"mpiexec", "-a", "-b"} runs "mpiexec", and fMpiexecArgs holds "-a" and "-b".
        fMpiexecArgs.addAll(Arrays.asList(mpiexecArgs).subList(1, mpiexecArgs.length));
        Collections.addAll(fCommandArgs, commandArgs);
        // Create (but don't populate) the config file.
        fMpiexecConfigFile = new File(locationToWriteConfigFile, "mpiexecconfig");
        // createNewFile returns false if the file exists. writeConfigFile then truncates and
        // rewrites it.
        final boolean fileCreated = fMpiexecConfigFile.createNewFile();
        assert fileCreated : "Unexpectedly found mpiexecconfig file already existing";
    }

    /**
     * Write arguments for invoking mpiexec to a configuration file,
     * which will be used by MPICH2 when running mpiexec:
     * -port portNumber mpiexecArgs -hosts 1 127.0.0.1 numberOfProcesses arg1 arg2 ...
     *
     * @param port The MPI port to use.
     * @param numberOfProcesses The number of processes to specify in the config file.
     * @throws IOException If an error occurred while writing to the configuration file
     *
     */
    private void writeConfigFile(final int port, final int numberOfProcesses) throws IOException {
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "MpiexecJobCommand.writeConfigFile() entry");
        // numberOfProcesses is the numberOfLabs passed to onRun.
        assert numberOfProcesses > 0;
       //specify the configfile location
        final BufferedWriter writer = 
                 new BufferedWriter(
                 new OutputStreamWriter(new FileOutputStream(fMpiexecConfigFile),
                         Charset.forName("US-ASCII")));
        // ensure that the writer is always closed.
        try {
            // set the port argument.
            writer.write(sPORT_ARGUMENT + " " + port + " ");

            // append the mpiexec arguments.
            for (final String mpiexecArg : fMpiexecArgs) {
                // The writer uses US-ASCII, so any non-ASCII character in an argument is written
                // as '?'.
                writer.write(mpiexecArg);
                writer.write(" ");
            }

            // Set the hosts: a single host, 127.0.0.1, followed by the number of processes.
            writer.write(sHOST_LOCATION_OPTION + " " + numberOfProcesses + " ");

            // Append the command that has to be executed using mpiexec;
            // commandArgs[0] is the command.
            for (final String commandArg : fCommandArgs) {
                if (commandArg.matches(".*\\s+.*")) {
                    writer.write("\"" + commandArg + "\" "); // wrap command with spaces in quotes
                } else {
                    writer.write(commandArg);
                }
                writer.write(" ");
            }
        } finally {
            // Closing also flushes the buffered text into the file before mpiexec reads it.
            writer.close();
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "MpiexecJobCommand.writeConfigFile() exit");
        }
    }
    
    
    /**
     * Start the Process, wait for process completion (unless it is killed).
     * @throws IOException if writing to the log file fails, or there is an 
     *      error invoking mpiexec.
     * @throws InterruptedException if interrupted while waiting for the process.
     */
    private void createAndRunProcess() throws IOException, InterruptedException {
        // Write the stdout and stderr of this Process to this command's output log.
        final FileOutputStream outStream = new FileOutputStream(fLogFile, true);
            
        // Create the process
        try {
            // Stored in the field so getStateEnum can read the exit value after the run.
            fProcess = this.createProcessFromBuilderWithRetry();
            try {
                // On Windows, close the stdin of the process so that it does not
                // wait for input and still responds to destroy.
                if (PlatformInfo.isWindows()) {
                    fProcess.getOutputStream().close();
                }
                // Redirect any stdout and stderr to the command's output log.
                ProcessUtilities.waitForProcessWithRedirection(fProcess, getStreamRedirector(), outStream, "");
            // Clean up process if something goes wrong.
            } finally {
                // Runs on normal completion as well, so mpiexec is never left running once the
                // wait ends or fails.
                fProcess.destroy();
            }
        // Ensure the flushing and closing of the stream, regardless of what occurs.
        } finally {
            // The log was opened in append mode, so each run adds to the output already in the
            // file.
            outStream.flush();
            outStream.close();
        }
    }

    /**
     * Run this command: write the configuration file, start mpiexec and wait
     * for it to finish.
     * If the thread has been interrupted, then return immediately.
     * @throws Exception if running mpiexec fails.
     */
    @Override
    public Object onRun(int numberOfLabs) throws Exception  {
        
        // Get the port of the smpd daemon and register this command as a user of it.
        final SmpdDaemonManager smpdDaemonManager = SmpdDaemonManager.getManager();
        // Every increment is paired with releaseUsage in the finally block, including the early
        // null returns.
        int spmdPort = smpdDaemonManager.getPortAndIncrementUsage();
        PackageInfo.LOGGER.log(DistcompLevel.SIX, "MpiexecJobCommand.onRun() got spmd port: " + spmdPort);
        try {
            // Create the configuration file to use with mpiexec.
            writeConfigFile(spmdPort, numberOfLabs);
            // Add the configfile option to the command provided when constructing
            // the process builder.
            final List<String> command = fProcessBuilder.command();
            // The process is built from this list, so the option must be added before
            // createAndRunProcess.
            command.add(sCONFIGFILE_OPTION);
            command.add(fMpiexecConfigFile.getPath());
            //create the process and block on its completion
            createAndRunProcess();
        } catch(InterruptedException ie) {
            // The process was destroyed, and the state is changed appropriately by a
            // call to destroy.
            return null;
        } catch(final Exception e) {
            //if we were canceled, do not worry about exceptions
            //from waitForProcessWithRedirection.
            if (isDestroyed() || Thread.currentThread().isInterrupted()) {
                // A destroy or interrupt surfaces as an exception from the wait. Returning null
                // keeps it from being logged as an error, and the state comes from getStateEnum.
                return null;
            }
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Unexpected exception running job.", e);    
            throw e;
        } catch (final Error err) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Unexpected error running job.", err); 
            throw err;
        } finally {
            smpdDaemonManager.releaseUsage();
        }
        return null;
    }

    /**
     * Overridden getState method to return FAILED_STATE if the exit value of the process
     * which was created for this command is anything but '0'.
     */
    @Override
    protected synchronized AbstractLocalCommand.State getStateEnum() {
        // Once done, the command is FINISHED only if a process exists and exited with 0. A null
        // process or any other exit value gives FAILED.
        if (isDone()) {
            if (this.isCancelled()) {
                return AbstractLocalCommand.State.CANCELLED_STATE;
            } else if (fProcess != null && fProcess.exitValue() == 0) {
                return AbstractLocalCommand.State.FINISHED_STATE;
            }
            return AbstractLocalCommand.State.FAILED_STATE;
        }
        return super.getStateEnum();
    }


}
