package com.mathworks.toolbox.distcomp.local;

import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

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
 * MsMpiexecJobCommand creates a Process using the 'mpiexec' command provided in the
 * Microsoft HPC Pack to run the supplied commands directly in a new process.
 * <p>
 * This class extends AbstractExecutableCommand, which provides a framework for running
 * the supplied command through a Thread created when the MsMpiexecJobCommand is
 * submitted.
 * <p>
 * To control the process, MsMpiexecJobCommand leverages the existing API for
 * AbstractLocalCommand, along with the destroy method of Process itself.
 */
public final class MsMpiexecJobCommand extends AbstractExecutableCommand {

    // Words that are used for specific arguments or options.
    private static final String sCONFIGFILE_OPTION = "-configfile";

    // The underlying process.
    private Process fProcess;

    /** The arguments to mpiexec necessary for environment configuration.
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
     * Create and configure a command and add it to the scheduler.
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
     * @return a created MsMpiexecJobCommand that has been added to the scheduler
     * @throws IOException, if there was an error creating the configuration file.
     */

    public static MsMpiexecJobCommand getNewInstance(
            final String[] mpiexecArgs, final String[] commandArgs,
            final String[] environment, final String[] options,
            final String locationToWriteConfigFile, final String logfile,
            int[] requestedWorkers) throws IOException {
        // Must be exactly {min, max}; the relation between the two is not checked here.
        if (requestedWorkers == null || requestedWorkers.length != 2) {
            throw new IllegalStateException("Invalid number of workers argument supplied");
        }
        final MsMpiexecJobCommand command = new MsMpiexecJobCommand(mpiexecArgs, commandArgs,
                environment, options, locationToWriteConfigFile, logfile, requestedWorkers[0], requestedWorkers[1]);
        // Registration happens only after construction succeeds, so a failure to create the config
        // file leaves nothing in the scheduler.
        addCommandToScheduler(command);
        return command;
    }

    /**
     * Create and configure a command to be run later.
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
     * @param numberofMinWorkers
     *            the minimum number of workers requested
     * @param numberofMaxWorkers
     *            the maximum number of workers requested
     */
    private MsMpiexecJobCommand(final String[] mpiexecArgs, final String[] commandArgs,
            final String[] environment, final String[] options,
            final String locationToWriteConfigFile, final String logfile,
            int numberofMinWorkers, int numberofMaxWorkers) throws IOException {

        // Pass executable name (a String) and all arguments (an Array of Strings) to AbstractExecutableCommand.
        super(new String[] { mpiexecArgs[0] }, environment, options, logfile, numberofMinWorkers, numberofMaxWorkers);
        // mpiexecArgs needs at least one element. Example: {"mpiexec", "-a"} runs "mpiexec" and
        // writes "-a" into the config file.
        fMpiexecArgs.addAll(Arrays.asList(mpiexecArgs).subList(1, mpiexecArgs.length));
        Collections.addAll(fCommandArgs, commandArgs);
        // Create (but don't populate) the config file.
        fMpiexecConfigFile = new File(locationToWriteConfigFile, "mpiexecconfig");
        // createNewFile returns false if the file exists. writeConfigFile then truncates and
        // rewrites it.
        final boolean fileCreated = fMpiexecConfigFile.createNewFile();
        assert fileCreated: "Unexpectedly found mpiexecconfig file already existing";
    }


    /**
     * Write arguments for invoking mpiexec to a configuration file,
     * which will be used by Microsoft mpiexec:
     * mpiexecArgs -n numberOfProcesses arg1 arg2 ...
     *
     * @param numberOfProcesses The number of processes to specify in the config file.
     * @throws IOException If an error occurred while writing to the configuration file
     *
     */
    private void writeConfigFile(final int numberOfProcesses) throws IOException {
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "MsMpiexecJobCommand.writeConfigFile() entry");
        // numberOfProcesses is the numberOfLabs passed to onRun. The file is US-ASCII, so
        // non-ASCII characters are written as '?'.
        assert numberOfProcesses > 0;
       //specify the configfile location
        try (final BufferedWriter writer = 
                 new BufferedWriter(
                 new OutputStreamWriter(new FileOutputStream(fMpiexecConfigFile),
                         Charset.forName("US-ASCII")))) {
            // append the mpiexec arguments.
            for (final String mpiexecArg : fMpiexecArgs) {
                writer.write(mpiexecArg);
                writer.write(" ");
            }

            // Set the -n --- parameter, denoting number of MPI ranks. The next thing following the -n is
            // the integer number of processes/MPI ranks, e.g, -n 4
            writer.write("-n" + " " + numberOfProcesses + " ");

            // Append the command that has to be executed using mpiexec;
            // commandArgs[0] is the command.
            for (final String commandArg : fCommandArgs) {
                // If commandArg has whitespace , put in double quotes
                if (commandArg.matches(".*\\s+.*")) {
                    // Example: args {"-a"}, 4 processes and command {"w", "x y"} give -a -n 4 w "x
                    // y"
                    writer.write("\"" + commandArg + "\" ");
                } else {
                    writer.write(commandArg); //worker command itself is here
                }
                writer.write(" ");
            }
        } finally {
            // The writer is closed before this line runs, and the line is logged even when writing
            // fails.
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "MsMpiexecJobCommand.writeConfigFile() exit");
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
        try {
            final Process process = this.createProcessFromBuilderWithRetry();
            // setProcess and getStateEnum are both synchronized, so the state check sees the
            // process stored by the run thread.
            this.setProcess(process);
            try {
                // Close the stdin of the process so that it does not wait for input.
                process.getOutputStream().close();
                // Redirect any stdout and stderr to the command's output log.
                ProcessUtilities.waitForProcessWithRedirection(process, getStreamRedirector(), outStream, "");
            } finally {
                // Runs on normal completion as well, so mpiexec is never left running once the
                // wait ends or fails.
                process.destroy();
            }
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
        // Unlike MpiexecJobCommand, this needs no smpd port and keeps no usage count, so nothing
        // has to be released on exit.
        try {
            // Create the configuration file to use with mpiexec. Pass in numberOfLabs
            writeConfigFile(numberOfLabs);
            // Add the configfile option to the command provided when constructing
            // the process builder.
            final List<String> command = fProcessBuilder.command();
            command.add(sCONFIGFILE_OPTION);
            // The process is built from this list, so the option must be added before
            // createAndRunProcess.
            command.add(fMpiexecConfigFile.getPath());
            // This calls createProcessFromBuilderWithRetry, redirects the IO and calls
            // waitForProcessWithRedirection; the process is stored for later use
            createAndRunProcess();
        } catch(InterruptedException ie) {
            // The process was destroyed, and the state is changed appropriately by a
            // call to destroy.
        } catch(final Exception e) {
            //if we were canceled, do not worry about exceptions
            //from waitForProcessWithRedirection.
            if (!isDestroyed() && !Thread.currentThread().isInterrupted()) {
                // A failure caused by destroy or interrupt is swallowed and the method returns
                // null. Only other failures are logged and rethrown.
                PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Unexpected exception running job.", e);
                throw e;
            }
        } catch (final Error err) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Unexpected error running job.", err);
            throw err;
        } 
        // The result is always null; success or failure is read through getStateEnum.
        return null;
    }

    /**
     * Used to store the process after it is created in something other than the
     * onRun method.
     * @param process Process that has been created.
     */
    private synchronized void setProcess(Process process) {
        fProcess = process;
    }

    /**
     * Overridden getState method to return FAILED_STATE if the exit value of the process
     * which was created for this command is anything but '0'.
     */
    @Override
    protected synchronized State getStateEnum() {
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
