/*
 * Drives Windows services on the local machine or on a named server by running sc.exe as a child
 * process and reading its merged output as text. Each public operation builds a command from a
 * fixed verb, the server prefix in fServer and its own arguments. Success is judged by searching
 * that text for resource-bundle strings; the exit code is not read. A failure goes through a
 * shared check of common errors, then through per-operation checks, and becomes a
 * WindowsServiceControlException carrying an error code. start and stop also poll query every 500
 * ms until the service leaves its pending state.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.Log;
import com.mathworks.toolbox.distcomp.remote.util.StreamRedirector;
import com.mathworks.util.PlatformInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

public final class WindowsServiceControl
{
    /**
     * Pause between queries in both polling loops. With a 1200 ms limit, waitForState queries at
     * about 0, 500, 1000 and 1500 ms, because the deadline is checked before each sleep.
     */
    private static final int WAIT_FOR_STATE_SLEEP_TIME_MILLIS = 500;

    private static final String SC_EXE = "sc.exe";

    /**
     * Failure texts that sc.exe output is searched for. When the enum is first used, each constant
     * reads its text from the bundle key "scString." plus its own name, e.g. "scString.FAILED". A
     * missing key makes that first use fail.
     */
    private static enum ScStrings
    {
        FAILED,
        FAILED_2_CANNOT_FIND_FILE,
        FAILED_3_INVALID_BINPATH,
        FAILED_5_ACCESS_DENIED,
        FAILED_1053_DID_NOT_RESPOND_IN_TIMELY_FASHION,
        FAILED_1060_SERVICE_NOT_INSTALLED,
        FAILED_1072_MARKED_FOR_DELETION,
        FAILED_1326_UNKNOWN_USER,
        FAILED_1073_SERVICE_ALREADY_INSTALLED,
        FAILED_1722_CANNOT_CONTACT_SERVER,
        FAILED_1727_RPC_CALL_FAILED;

        private final String fString;

        private ScStrings()
        {
            fString = RESOURCE_BUNDLE.getString("scString." + name());
        }

        /**
         * Plain case-sensitive substring test. A null output throws NullPointerException.
         */
        boolean containedBy(final String output)
        {
            return output.contains(fString);
        }

    }

    /**
     * getBundle with no locale loads the JVM default locale's bundle, so the texts matched against
     * sc.exe output come from that locale.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client.resources.RES_errors");

    /**
     * Server argument placed right after sc.exe in every command. It is empty for the local
     * machine; otherwise it is the name with two leading backslashes.
     */
    private final String fServer;

    public WindowsServiceControl(final String server)
    {
        super();

        assert (PlatformInfo.isWindows()) : "WindowsServiceControl can only be used on Windows";

        // Only the exact, case-sensitive name "localhost" maps to the local form. "host1" becomes
        // \\host1, and a null server throws NullPointerException.
        if (server.equals("localhost"))
        {
            fServer = "";
        }
        else
        {
            fServer = "\\\\" + server;
        }
    }

    /**
     * Targets the local machine, the same as passing "localhost".
     */
    public WindowsServiceControl()
    {
        assert (PlatformInfo.isWindows()) : "WindowsServiceControl can only be used on Windows";

        fServer = "";
    }

    /**
     * Runs sc query and maps its text to a state. NOT_INSTALLED is a normal result because its own
     * pattern matches. Only text that matches none of the state patterns is logged and turned into
     * a diagnosed exception. A failure to run the process becomes
     * CouldNotQueryServiceStateException.
     */
    public WindowsServiceState query(final String serviceName)
            throws WindowsServiceControlException
    {
        final String output;

        try
        {
            output = runServiceControlCommand(WindowsServiceControlOperation.QUERY, serviceName);
        }
        catch (final IOException e)
        {
            throw new CouldNotQueryServiceStateException(serviceName, e);
        }

        final WindowsServiceState state = WindowsServiceState.fromScQueryOutput(output);
        if (state == WindowsServiceState.UNKNOWN)
        {
            Log.LOGGER.severe("'sc.exe query' command output: " + output);

            throw diagnoseFailedServiceQuery(output);
        }

        return state;
    }

    /**
     * Wraps an IOException from running sc query. It uses the base class's cause constructor, so
     * getError reports UNKNOWN and the command output is empty. One message ID backs both the
     * plain and the localized message, as in the sibling exception classes below.
     */
    private static final class CouldNotQueryServiceStateException extends WindowsServiceControlException
    {
        private final BaseMsgID fBaseMsgID;

        CouldNotQueryServiceStateException(final String serviceName, final IOException e)
        {
            super(e);

            fBaseMsgID = new remote.CouldNotQueryServiceState(serviceName);
        }

        @Override
        protected BaseMsgID getFilledMessage()
        {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return fBaseMsgID;
        }
    }

    /**
     * Registers a service with sc create, passing "binPath=" and the path as two separate
     * arguments. binPath is checked before any process starts; serviceName is not checked here.
     * Success only means the output lacks the FAILED text.
     */
    public void install(final String serviceName, final String binPath)
            throws WindowsServiceControlException
    {
        if (binPath == null)
        {
            throw new NullPointerException("binPath must not be null.");
        }
        if (binPath.isEmpty())
        {
            throw new IllegalArgumentException("binPath must not be empty.");
        }

        final String output;

        try
        {
            output = runServiceControlCommand(WindowsServiceControlOperation.INSTALL, serviceName, "binPath=", binPath);
        }
        catch (final IOException e)
        {
            throw new CouldNotCreateWindowsServiceException(serviceName, binPath, e);
        }

        if (ScStrings.FAILED.containedBy(output))
        {
            Log.LOGGER.severe("'sc.exe create' command output: " + output);

            throw disgnoseFailedServiceCreation(output);
        }
    }

    private static final class CouldNotCreateWindowsServiceException extends WindowsServiceControlException
    {
        private final BaseMsgID fBaseMsgID;

        CouldNotCreateWindowsServiceException(final String serviceName, final String binPath, final IOException e)
        {
            super(e);

            fBaseMsgID = new remote.CouldNotCreateWindowsService(serviceName, binPath);
        }

        @Override
        protected BaseMsgID getFilledMessage()
        {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return fBaseMsgID;
        }
    }

    /**
     * Starts the service and returns only once it has left START_PENDING and reached RUNNING. The
     * wait has no time limit, so a service stuck in START_PENDING keeps this call polling. A query
     * that fails while waiting throws its own exception out of this method.
     */
    public void start(final String serviceName)
            throws WindowsServiceControlException
    {
        final String output;

        try
        {
            output = runServiceControlCommand(WindowsServiceControlOperation.START, serviceName);
        }
        catch (final IOException e)
        {
            throw new FailedToStartServiceIOException(serviceName, e);
        }

        if (ScStrings.FAILED.containedBy(output))
        {
            Log.LOGGER.severe("'sc.exe start' command output: " + output);

            throw diagnoseFailedServiceStart(output);
        }
        else
        {
            final WindowsServiceState state;
            try
            {
                state = waitForNotState(serviceName, WindowsServiceState.START_PENDING);
            }
            catch (final InterruptedException e)
            {
                throw new InterruptedStartOfServiceException(serviceName, e);
            }
            // Any settled state other than RUNNING, such as STOPPED, is reported as
            // ServiceNotRunningException.
            if (state != WindowsServiceState.RUNNING)
            {
                throw new ServiceNotRunningException(serviceName);
            }
        }
    }

    private static final class FailedToStartServiceIOException extends WindowsServiceControlException
    {
        private final BaseMsgID fBaseMsgID;

        FailedToStartServiceIOException(final String serviceName, final IOException e)
        {
            super(e);

            fBaseMsgID = new remote.FailedToStartServiceIO(serviceName);
        }

        @Override
        protected BaseMsgID getFilledMessage()
        {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return fBaseMsgID;
        }
    }

    /**
     * Has no cause and uses the base no-argument constructor, so getError reports UNKNOWN.
     */
    private static final class ServiceNotRunningException extends WindowsServiceControlException
    {
        private final BaseMsgID fBaseMsgID;

        ServiceNotRunningException(final String serviceName)
        {
            super();

            fBaseMsgID = new remote.ServiceNotRunning(serviceName);
        }

        @Override
        protected BaseMsgID getFilledMessage()
        {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return fBaseMsgID;
        }
    }

    private static final class InterruptedStartOfServiceException extends WindowsServiceControlException
    {
        private final BaseMsgID fBaseMsgID;

        InterruptedStartOfServiceException(final String serviceName, final InterruptedException e)
        {
            super(e);

            fBaseMsgID = new remote.InterruptedStartOfService(serviceName);
        }

        @Override
        protected BaseMsgID getFilledMessage()
        {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return fBaseMsgID;
        }
    }

    /**
     * Works like start. After sc stop succeeds, it polls with no time limit until the state leaves
     * STOP_PENDING, then requires STOPPED or throws FailedToStopServiceException.
     */
    public void stop(final String serviceName)
            throws WindowsServiceControlException
    {
        final String output;

        try
        {
            output = runServiceControlCommand(WindowsServiceControlOperation.STOP, serviceName);
        }
        catch (final IOException e)
        {
            throw new FailedToStopServiceIOException(serviceName, e);
        }

        if (ScStrings.FAILED.containedBy(output))
        {
            Log.LOGGER.severe("'sc.exe stop' command output: " + output);

            throw diagnoseFailedServiceStop(output);
        }
        else
        {
            final WindowsServiceState state;
            try
            {
                state = waitForNotState(serviceName, WindowsServiceState.STOP_PENDING);
            }
            catch (final InterruptedException e)
            {
                throw new InterruptedStopOfServiceException(serviceName, e);
            }

            if (state != WindowsServiceState.STOPPED)
            {
                throw new FailedToStopServiceException(serviceName);
            }
        }
    }

    private static final class FailedToStopServiceIOException extends WindowsServiceControlException
    {
        private final BaseMsgID fBaseMsgID;

        FailedToStopServiceIOException(final String serviceName, final IOException e)
        {
            super(e);

            fBaseMsgID = new remote.FailedToStopServiceIO(serviceName);
        }

        @Override
        protected BaseMsgID getFilledMessage()
        {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return fBaseMsgID;
        }
    }

    private static final class InterruptedStopOfServiceException extends WindowsServiceControlException
    {
        private final BaseMsgID fBaseMsgID;

        InterruptedStopOfServiceException(final String serviceName, final InterruptedException e)
        {
            super(e);

            fBaseMsgID = new remote.InterruptedStopOfService(serviceName);
        }

        @Override
        protected BaseMsgID getFilledMessage()
        {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return fBaseMsgID;
        }
    }

    private static final class FailedToStopServiceException extends WindowsServiceControlException
    {
        private final BaseMsgID fBaseMsgID;

        FailedToStopServiceException(final String serviceName)
        {
            super();

            fBaseMsgID = new remote.FailedToStopService(serviceName);
        }

        @Override
        protected BaseMsgID getFilledMessage()
        {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return fBaseMsgID;
        }
    }

    /**
     * Deletes the service with sc delete and neither polls nor checks the resulting state. The
     * only failure signal is the FAILED text.
     */
    public void uninstall(final String serviceName)
            throws WindowsServiceControlException
    {
        final String output;

        try
        {
            output = runServiceControlCommand(WindowsServiceControlOperation.UNINSTALL, serviceName);
        }
        catch (final IOException e)
        {
            throw new WindowsServiceUninstallFailedIOException(serviceName, e);
        }

        if (ScStrings.FAILED.containedBy(output))
        {
            Log.LOGGER.severe("'sc.exe delete' command output: " + output);

            throw diagnoseFailedServiceDeletion(output);
        }
    }

    private static final class WindowsServiceUninstallFailedIOException extends WindowsServiceControlException
    {
        private final BaseMsgID fBaseMsgID;

        WindowsServiceUninstallFailedIOException(final String serviceName, final IOException e)
        {
            super(e);

            fBaseMsgID = new remote.WindowsServiceUninstallFailedIO(serviceName);
        }

        @Override
        protected BaseMsgID getFilledMessage()
        {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return fBaseMsgID;
        }
    }

    /**
     * Merging stderr into stdout puts error messages into the same captured text that the FAILED
     * checks search. Without the merge, that text would not be captured here.
     */
    private String runServiceControlCommand(final WindowsServiceControlOperation operation, final String ... arguments)
        throws IOException
    {
        final List<String> cmd = createServiceControlCommand(operation, arguments);

        Log.LOGGER.finest("About to start " + cmd);

        final ProcessBuilder pb = new ProcessBuilder(cmd);

        pb.redirectErrorStream(true);

        return WindowsServiceControl.runAndCaptureOutput(pb);
    }
    
    /**
     * Blocks until the process exits and returns everything copied into the buffer, decoded with
     * the platform default charset. The value waitFor returns is discarded, so callers decide
     * success from the text alone.
     */
    private static String runAndCaptureOutput(final ProcessBuilder pb)
        throws IOException
    {
        final Process p = pb.start();
        
        final ByteArrayOutputStream bOutputStream = new ByteArrayOutputStream();

        final StreamRedirector redirector = StreamRedirector.getInstance();

        // The process output is copied into bOutputStream through the shared StreamRedirector
        // instance. The redirect is removed only after the process has ended.
        final StreamRedirector.RedirectionPair redirectionPair = redirector.addRedirect(p.getInputStream(), bOutputStream);
        
        // An interrupt does not abandon the wait. The exception is swallowed and waitFor is called
        // again, so the method returns only after the process ends.
        while(true)
        {
            try
            {
                p.waitFor();

                break;
            }
            catch (final InterruptedException e)
            {
                // Keep waiting until sc.exe has finished
            }
        }
        
        redirector.removeRedirect(redirectionPair);
        
        return bOutputStream.toString(Charset.defaultCharset().toString());
    }

    /**
     * Example: fServer "\\host1", START and "svc" give [sc.exe, \\host1, start, svc]. fServer is
     * always added, so for the local machine an empty argument sits between sc.exe and the verb.
     */
    private List<String> createServiceControlCommand(final WindowsServiceControlOperation operation, final String ... arguments)
    {
        final List<String> cmd = new ArrayList<String>();

        cmd.addAll(Arrays.asList(SC_EXE, fServer));
        cmd.add(operation.getScCommandString());
        cmd.addAll(Arrays.asList(arguments));

        return cmd;
    }

    /**
     * Polls query until the state equals waitForState or the deadline passes, then returns the
     * last state seen, which may differ from the target on timeout. It always queries at least
     * once, so millis 0 gives one query. A millis large enough to overflow the deadline makes it
     * negative, which also gives a single query.
     */
    public WindowsServiceState waitForState(final String serviceName, final WindowsServiceState waitForState, final long millis)
            throws WindowsServiceControlException, InterruptedException
    {
        final long stopAtMillis = System.currentTimeMillis() + millis;

        WindowsServiceState state = query(serviceName);

        while ((state != waitForState) && (System.currentTimeMillis() < stopAtMillis))
        {
            Thread.sleep(WAIT_FOR_STATE_SLEEP_TIME_MILLIS);

            state = query(serviceName);
        }

        return state;
    }

    /**
     * Same as waitForState but with no deadline; it returns the first queried state that differs
     * from waitForNotState. query throws instead of returning UNKNOWN, so the result is never
     * UNKNOWN.
     */
    private WindowsServiceState waitForNotState(final String serviceName, final WindowsServiceState waitForNotState)
            throws WindowsServiceControlException, InterruptedException
    {
        WindowsServiceState state = query(serviceName);

        while (state == waitForNotState)
        {
            Thread.sleep(WAIT_FOR_STATE_SLEEP_TIME_MILLIS);

            state = query(serviceName);
        }

        return state;
    }

    /**
     * A failed query gets only the common checks; anything else becomes UNKNOWN with the raw
     * output attached.
     */
    private static WindowsServiceControlException diagnoseFailedServiceQuery(final String scQueryOutput)
    {
        WindowsServiceControlException ret = diagnoseCommonFailures(scQueryOutput);

        if (ret == null)
        {
            ret = new WindowsServiceControlProblemDiagnosedException(WindowsServiceControlError.UNKNOWN, scQueryOutput);
        }

        return ret;
    }

    /**
     * Common failures are checked first, so output holding both the access-denied and the
     * already-installed texts is reported as PERMISSION_DENIED.
     */
    private static WindowsServiceControlException disgnoseFailedServiceCreation(final String scCreateOutput)
    {
        WindowsServiceControlException ret = diagnoseCommonFailures(scCreateOutput);

        if (ret == null)
        {
            if (ScStrings.FAILED_1073_SERVICE_ALREADY_INSTALLED.containedBy(scCreateOutput))
            {
                ret = new WindowsServiceControlProblemDiagnosedException(WindowsServiceControlError.SERVICE_ALREADY_INSTALLED, scCreateOutput);
            }
            else
            {
                ret = new WindowsServiceControlProblemDiagnosedException(WindowsServiceControlError.UNKNOWN, scCreateOutput);
            }
        }

        return ret;
    }

    /**
     * Start-specific texts are tried in a fixed order after the common ones, and the first text
     * found wins. For example, output holding both the invalid-binpath and the not-installed texts
     * maps to INVALID_BINPATH.
     */
    private static WindowsServiceControlException diagnoseFailedServiceStart(final String scStartOutput)
    {
        WindowsServiceControlException ret = diagnoseCommonFailures(scStartOutput);

        if (ret == null)
        {
            if (ScStrings.FAILED_3_INVALID_BINPATH.containedBy(scStartOutput))
            {
                ret = new WindowsServiceControlProblemDiagnosedException(WindowsServiceControlError.INVALID_BINPATH, scStartOutput);
            }
            else if (ScStrings.FAILED_1060_SERVICE_NOT_INSTALLED.containedBy(scStartOutput))
            {
                ret = new WindowsServiceControlProblemDiagnosedException(WindowsServiceControlError.SERVICE_NOT_INSTALLED, scStartOutput);
            }
            else if (ScStrings.FAILED_2_CANNOT_FIND_FILE.containedBy(scStartOutput))
            {
                ret = new WindowsServiceControlProblemDiagnosedException(WindowsServiceControlError.CANNOT_FIND_FILE, scStartOutput);
            }
            else if (ScStrings.FAILED_1326_UNKNOWN_USER.containedBy(scStartOutput))
            {
                ret = new WindowsServiceControlProblemDiagnosedException(WindowsServiceControlError.UNKNOWN_USER_OR_BAD_PASSWORD, scStartOutput);
            }
            else if (ScStrings.FAILED_1053_DID_NOT_RESPOND_IN_TIMELY_FASHION.containedBy(scStartOutput))
            {
                ret = new WindowsServiceControlProblemDiagnosedException(
                    WindowsServiceControlError.DID_NOT_RESPOND_IN_TIMELY_FASHION, scStartOutput);
            }
            else
            {
                ret = new WindowsServiceControlProblemDiagnosedException(WindowsServiceControlError.UNKNOWN, scStartOutput);
            }
        }

        return ret;
    }

    /**
     * Checks the common failures, then SERVICE_NOT_INSTALLED, and otherwise returns UNKNOWN.
     */
    private static WindowsServiceControlException diagnoseFailedServiceStop(final String scStopOutput)
    {
        WindowsServiceControlException ret = diagnoseCommonFailures(scStopOutput);

        if (ret == null)
        {
            if (ScStrings.FAILED_1060_SERVICE_NOT_INSTALLED.containedBy(scStopOutput))
            {
                ret = new WindowsServiceControlProblemDiagnosedException(WindowsServiceControlError.SERVICE_NOT_INSTALLED, scStopOutput);
            }
            else
            {
                ret = new WindowsServiceControlProblemDiagnosedException(WindowsServiceControlError.UNKNOWN, scStopOutput);
            }
        }

        return ret;
    }

    /**
     * Same order as the stop diagnosis, applied to sc delete output.
     */
    private static WindowsServiceControlException diagnoseFailedServiceDeletion(final String scDeleteOutput)
    {
        WindowsServiceControlException ret = diagnoseCommonFailures(scDeleteOutput);

        if (ret == null)
        {
            if (ScStrings.FAILED_1060_SERVICE_NOT_INSTALLED.containedBy(scDeleteOutput))
            {
                ret = new WindowsServiceControlProblemDiagnosedException(WindowsServiceControlError.SERVICE_NOT_INSTALLED, scDeleteOutput);
            }
            else
            {
                ret = new WindowsServiceControlProblemDiagnosedException(WindowsServiceControlError.UNKNOWN, scDeleteOutput);
            }
        }

        return ret;
    }

    /**
     * Checks for failures that any sc operation can hit, in the order contact-server,
     * access-denied, RPC, marked-for-deletion, and returns the first match. null means none
     * matched and tells the caller to try its own cases.
     */
    private static WindowsServiceControlException diagnoseCommonFailures(final String output)
    {
        if (ScStrings.FAILED_1722_CANNOT_CONTACT_SERVER.containedBy(output))
        {
            final WindowsServiceControlError error = WindowsServiceControlError.FAILED_TO_CONTACT_SERVER;

            return new WindowsServiceControlProblemDiagnosedException(error, output);
        }
        else if (ScStrings.FAILED_5_ACCESS_DENIED.containedBy(output))
        {
            final WindowsServiceControlError error = WindowsServiceControlError.PERMISSION_DENIED;

            return new WindowsServiceControlProblemDiagnosedException(error, output);
        }
        else if (ScStrings.FAILED_1727_RPC_CALL_FAILED.containedBy(output))
        {
            final WindowsServiceControlError error = WindowsServiceControlError.RPC_CALL_FAILED;

            return new WindowsServiceControlProblemDiagnosedException(error, output);
        }
        else if (ScStrings.FAILED_1072_MARKED_FOR_DELETION.containedBy(output))
        {
            final WindowsServiceControlError error = WindowsServiceControlError.MARKED_FOR_DELETION;

            return new WindowsServiceControlProblemDiagnosedException(error, output);
        }
        else
        {
            return null;
        }
    }

}
