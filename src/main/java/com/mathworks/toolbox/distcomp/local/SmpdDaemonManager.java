package com.mathworks.toolbox.distcomp.local;

import com.mathworks.jmi.Matlab;
import com.mathworks.resources.parallel.job;
import com.mathworks.toolbox.distcomp.remote.util.StreamRedirector;
import com.mathworks.toolbox.distcomp.util.Pair;
import com.mathworks.toolbox.distcomp.util.ProcessBuilderUtils;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.io.NullOutputStream;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Manager of the MPIEXEC smpd daemon, ensuring the daemon is started when required.  The manager is also 
 * responsible for tracking the number of concurrent usages of the MPIEXEC parallel tasks smpd daemon and for the 
 * eventual shutdown of said daemon.
 */
public final class SmpdDaemonManager {

    /**
     * Shared empty arrays used when no extra environment is supplied.
     */
    private static final String[] ZERO_LENGTH_STRING = new String[0];

    private static SmpdDaemonManager sSmpdManager = null;
    /**
     * Created lazily, once. The quit listener is registered only on first creation, so quitting
     * MATLAB stops the daemon exactly once through this path.
     */
    public synchronized static SmpdDaemonManager getManager() {
        if (sSmpdManager == null) {
            sSmpdManager = new SmpdDaemonManager();
            Matlab.registerQuitListener(new Runnable() {
                @Override
                public void run() {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SmpdDaemonManager quit listener about to stopSmpd().");
                    sSmpdManager.stopSmpd();
                }
            });
        }
        return sSmpdManager;
    }

    private Process fSmpdProcess = null;
    private int fSmpdPort;
    private File fSmpdFile;

    private StreamRedirector fRedirector;
    private StreamRedirector.RedirectionPair fInToken;
    private StreamRedirector.RedirectionPair fErrToken;

    /**
     * Becomes true in supplyLaunchInformation. buildSmpdProcess reads fCmdAndArgs and fEnvNames,
     * so a daemon must not be built before this is set.
     */
    private boolean fGotLaunchInformation = false;
    private String[] fCmdAndArgs;
    private String[] fEnvNames;
    private String[] fEnvValues;

    /**
     * Number of current usages of the smpd daemon.
     */
    private int fUseCount = 0;

    private SmpdDaemonManager() {
    }

    /**
     * Gets the port number of the ongoing smpd process, starting it if the process wasn't alive.
     *
     * @return the port number of the smpd process.
     * @throws com.mathworks.toolbox.distcomp.local.MpiexecException if a problem is encountered launching smpd
     */    
    public synchronized int getPortAndIncrementUsage() throws MpiexecException {
        // Checked only when assertions are enabled.
        assert fGotLaunchInformation; // programming error here
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "SmpdDaemonManager.getPortAndIncrementUsage() entry");
        // Restarts the daemon if it has exited since the last call, so the port returned belongs
        // to a process that was alive at that moment.
        ensureSmpdProcess();
        // Incremented only after a successful launch check; a failed launch throws and leaves the
        // count unchanged.
        fUseCount++;
        return fSmpdPort;
    }

    /**
     * To be called when a parallel task is finished being launched, to reduce the 
     * count of parallel tasks that are currently requiring the MPIEXEC smpd daemon.
     */
    public synchronized void releaseUsage() {
        // The count never drops below zero. With assertions disabled, an extra release is silently
        // absorbed.
        fUseCount--;
        if (fUseCount < 0) {
            fUseCount = 0;
            // then an unpaired release was called.
            assert false;
        }
    }

    public synchronized boolean isDaemonInUse() {
        return fUseCount > 0;
    }

    /**
     * Sets the command and arguments, environment variables and smpd file that the server should start,
     * and ensures that the smpd process is running.  Each call replaces the previously supplied information.
     *
     * @param cmdAndArgs command and arguments to start in a new process
     * @param envNames global environment variable names
     * @param envValues global environment variable values
     * @param smpdFile the name of the smpd file
     * @return always true
     * @throws MpiexecException if the smpd process could not be started.
     * @throws IllegalArgumentException if only one of the environment variable names and values is null, or if the
     *                                  environment variable name and values do not have the same number of elements
     */
    public synchronized boolean supplyLaunchInformation(String[] cmdAndArgs, String[] envNames, String[] envValues, String smpdFile)
            throws MpiexecException, IllegalArgumentException {
        // Both null means no extra environment. Exactly one null is rejected like a length
        // mismatch.
        if (envNames != null && envValues != null) {
            if (envNames.length != envValues.length) {
                throw new IllegalArgumentException("Number of names must be the same as the number of values");
            }
            // Copies are kept, so later changes to the caller's arrays do not affect a restart.
            fEnvNames = Arrays.copyOf(envNames, envNames.length);
            fEnvValues = Arrays.copyOf(envValues, envValues.length);
        } else if (envNames == null && envValues == null) {
            fEnvNames = ZERO_LENGTH_STRING;
            fEnvValues = ZERO_LENGTH_STRING;
        } else {
            throw new IllegalArgumentException("Number of names must be the same as the number of values");
        }
        fCmdAndArgs = Arrays.copyOf(cmdAndArgs, cmdAndArgs.length);
        fSmpdFile = new File(smpdFile);
        fGotLaunchInformation = true;
        // New information affects only the next launch; a daemon that is still alive keeps the
        // command it was started with.
        ensureSmpdProcess();
        return true;
    }

    /**
     * Forcibly closes the smpd process and removes its stream redirections.  The internal information 
     * about environment variables and commands is not reset.
     */
    public synchronized void stopSmpd() {
        // Does nothing if no process is recorded or it has already exited.
        if (smpdProcessIsAlive()) {
            try {
                // Failing to delete the file is only logged, so the redirects are still removed
                // and the process still destroyed.
                if (!fSmpdFile.delete()) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to delete the SMPD file: " + fSmpdFile);
                }
                fRedirector.removeRedirect(fInToken);
                fRedirector.removeRedirect(fErrToken);
            } catch (RuntimeException re) {
                // Purposefully do something less drastic if this goes wrong, so as to not interrupt further
                // cleanup.
                PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Failure stopping SMPD process.", re);
            }
            // Runs even when the cleanup above threw.
            fSmpdProcess.destroy();
        }
    }

    /**
     * Ensures that there is a smpd process which is running, starting a new one if the previous process has died or
     * does not yet exist.
     *
     * @throws MpiexecException if the smpd process could not be started or the port could not be read.
     */
    private synchronized void ensureSmpdProcess() throws MpiexecException {
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "SmpdDaemonManager.ensureSmpdProcess() entry");
        if (!smpdProcessIsAlive()) {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "SmpdDaemonManager.ensureSmpdProcess() needs to build daemon");
            try {
                // The port changes only when a new daemon is built; a live daemon keeps its port.
                fSmpdPort = buildSmpdProcess();
            } catch (RuntimeException e) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failure during buildSmpdProcess.", e);
                // Runtime failures, such as null environment entries found in buildSmpdProcess,
                // reach callers as MpiexecException.
                throw new MpiexecException(new job.SmpdLaunchFailed(), e);
            }
        }
    }

    private synchronized boolean smpdProcessIsAlive() {
        boolean smpdProcessIsAlive;
        if (fSmpdProcess == null) {
            smpdProcessIsAlive = false;
        } else {
            try {
                // If we're here, there's an exit code, which means it died for some reason - start up a new one
                fSmpdProcess.exitValue();
                smpdProcessIsAlive = false;
                // Clearing the reference lets later checks report dead without querying an exited
                // process again.
                fSmpdProcess = null;
            } catch (IllegalThreadStateException e) {
                // exitValue throws while the process is still running.
                smpdProcessIsAlive = true;
            }
        }
        return smpdProcessIsAlive;
    }

    /**
     * Given a process, sets it as the current smpd process and redirects the standard streams
     * of said process to the null output stream.
     *
     * @param process the new smpd process
     */
    private synchronized void setSmpdProcessAndRedirect(Process process) {
        fSmpdProcess = process;
        // Output is discarded, but both pipes are still drained, so the daemon does not block on a
        // full pipe.
        NullOutputStream outputStream = new NullOutputStream();
        fRedirector = StreamRedirector.getInstance();
        fInToken = fRedirector.addRedirect(process.getInputStream(), outputStream);
        fErrToken = fRedirector.addRedirect(process.getErrorStream(), outputStream);
    }


    /**
     * Builds the smpd process and returns the port upon which is has started on.
     *
     * @return the port on which the smpd process has been started
     * @throws MpiexecException if the smpd process could not be started or the port couldn't be read.
     */

    private synchronized int buildSmpdProcess() throws MpiexecException {

        final ProcessBuilder builder = new ProcessBuilder(fCmdAndArgs);
        Map<String, String> environment = builder.environment();
        for (int i = 0; i < fEnvNames.length; i++) {
            // Null names or values are only detected here, at launch time.
            if (fEnvNames[i] == null || fEnvValues[i] == null) {
                throw new IllegalArgumentException("Names and values must be non-null");
            }
            environment.put(fEnvNames[i], fEnvValues[i]);
        }

        // A separate daemon thread lets the launch and the read of the port line be bounded by the
        // timeout below without keeping the JVM alive.
        final ExecutorService temporaryExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory.createDaemonThreadFactory(getClass().getSimpleName() + " temporaryExecutor-", PackageInfo.LOGGER));
        // Guarded by launchedProcess: the process built by the task, and whether the wait for it has timed out.
        final Process[] launchedProcess = new Process[1];
        final boolean[] timedOut = new boolean[1];
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "SmpdDaemonManager.buildSmpdProcess() about to submit Callable");
        final Future<Pair<Integer, Process>> smpdFuture = temporaryExecutor.submit(new Callable<Pair<Integer, Process>>() {
            @Override
            public Pair<Integer, Process> call() throws IOException, InterruptedException {
                PackageInfo.LOGGER.log(DistcompLevel.FIVE, "SmpdDaemonManager.buildSmpdProcess() about to build process");
                Process process = ProcessBuilderUtils.createProcessFromBuilderWithRetry(builder, ProcessBuilderUtils.nullDelayer(), 5, 500);
                PackageInfo.LOGGER.log(DistcompLevel.FIVE, "SmpdDaemonManager.buildSmpdProcess() built process: " + process);
                synchronized (launchedProcess) {
                    if (timedOut[0]) {
                        process.destroy();
                        throw new IOException("SMPD process launch timed out");
                    }
                    launchedProcess[0] = process;
                }

                // The daemon prints its port number as the first line of its output
                BufferedReader buff = new BufferedReader(new InputStreamReader(process.getInputStream(), Charset.forName("US-ASCII")));
                // If output ends before a full line, readLine returns null and parseInt throws
                // NumberFormatException. That surfaces below as a launch-and-read failure.
                String portString = buff.readLine();
                PackageInfo.LOGGER.log(DistcompLevel.FIVE, "SmpdDaemonManager.buildSmpdProcess() read: " + portString);
                int returnedPort = Integer.parseInt(portString);
                return new Pair<Integer, Process>(returnedPort, process);
            }
        });

        try {
            // Waits at most 120 seconds for both the launch and the first line of output.
            Pair<Integer, Process> readPair = smpdFuture.get(120, TimeUnit.SECONDS);
            // The discarding redirect is installed only after the port line has been read, so that
            // line is not lost.
            setSmpdProcessAndRedirect(readPair.getSecond());
            int smpdPort = readPair.getFirst();
            return smpdPort;
        } catch (TimeoutException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "SmpdDaemonManager.buildSmpdProcess() hit timeout.", e);
            synchronized (launchedProcess) {
                timedOut[0] = true;
                if (launchedProcess[0] != null) {
                    // Destroying the process closes its streams, ending the blocked read.
                    launchedProcess[0].destroy();
                }
            }
            smpdFuture.cancel(true);
            stopSmpd();
            throw new MpiexecException(new job.SmpdLaunchTimeout(), e);
        } catch (Exception e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "SmpdDaemonManager.buildSmpdProcess() hit launchFailure.", e);
            stopSmpd();
            throw new MpiexecException(new job.SmpdLaunchAndReadFailed(), e);
        } finally {
            // shutdown does not interrupt a task that is still running.
            temporaryExecutor.shutdown();
        }
    }
}
