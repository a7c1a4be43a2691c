package com.mathworks.toolbox.distcomp.jobmanager.statenotification;

import com.mathworks.toolbox.distcomp.jobmanager.PackageInfo;
import com.mathworks.toolbox.distcomp.process.CommandLine;
import com.mathworks.toolbox.distcomp.process.InvalidUserOrPasswordException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.logging.Level;

import org.apache.commons.io.output.TeeOutputStream;

/**
 * This provides a generic mechanism to indicate that some third party should be informed that they should spin up or
 * spin down the cluster by the running of scripts.
 */
public final class ScriptNotificationSender implements NotificationSender {
    private final File fBusyScript;
    private final File fIdleScript;
    private final OutputStream fOutputStream;

    /**
     * Creates a script runner that will run different scripts depending on whether
     * notification is busy or idle.
     * @param busyScript The script to run when informed that the cluster should start up
     * @param idleScript The script to run when informed that the cluster should turn off
     */
    public ScriptNotificationSender(File busyScript, File idleScript) {
        fBusyScript = busyScript;
        fIdleScript = idleScript;
        // Fails fast at construction if either script is missing, rather than at the first
        // notification. Only existence is checked.
        checkScriptLocations();
        // Null means script output is captured only for logging.
        fOutputStream = null;
    }

    /**
     * Creates a script runner that will run different scripts depending on whether
     * notification is busy or idle.
     * @param busyScript The script to run when informed that the cluster should start up
     * @param idleScript The script to run when informed that the cluster should turn off
     * @param outputStream An output stream where script output should be directed to
     */
    public ScriptNotificationSender(File busyScript, File idleScript, OutputStream outputStream) {
        fBusyScript = busyScript;
        fIdleScript = idleScript;
        checkScriptLocations();
        fOutputStream = outputStream;
    }

    /**
     * Runs the busy script which should indicate to a third party that the cluster should become active.
     */
    @Override
    public void sendBusyNotification() throws InterruptedException, NotificationFailedException {
        runScript(fBusyScript);
    }

    /**
     * Runs the idle script which should indicate to a third party that the cluster should be shutdown.
     */
    @Override
    public void sendIdleNotification() throws InterruptedException, NotificationFailedException {
        runScript(fIdleScript);
    }


    private void checkScriptLocations() {
        if (!fBusyScript.exists()) {
            throw new IllegalStateException("Busy notification script does not exist in the script root. Busy script " +
                    "should be: " + fBusyScript);
        }

        if (!fIdleScript.exists()) {
            throw new IllegalStateException("Idle notification script does not exist in the script root. Idle script " +
                    "should be: " + fIdleScript);
        }
    }

    private void runScript(File script) throws InterruptedException, NotificationFailedException {
        CommandLine cli = new CommandLine(script.toString());
        ByteArrayOutputStream logStream = new ByteArrayOutputStream();
        OutputStream redirector;

        if (fOutputStream != null) {
            // Tee so the caller's stream receives the output while logStream still collects it for
            // the log message.
            redirector = new TeeOutputStream(logStream, fOutputStream);
        } else {
            redirector = logStream;
        }

        try {
            cli.redirectOutput(redirector);
            Process p = cli.start();
            // Waits with no timeout; a hanging script blocks the notifying thread until it exits
            // or the thread is interrupted.
            int exitCode = p.waitFor();

            // Any non-zero exit code is reported as a failure. Script output is logged only on
            // success, at FINER.
            if (exitCode != 0) {
                PackageInfo.LOGGER.log(Level.WARNING, "Failed to run script: " + script + ". Error code: " + exitCode);
                throw new NotificationFailedException("Failed to run script: " + script + ". Error code: " + exitCode);
            } else {
                PackageInfo.LOGGER.log(Level.FINER, "Output of " + script + ": " + getOutput(logStream));
            }
        } catch (IOException | InvalidUserOrPasswordException e) {
            PackageInfo.LOGGER.log(Level.WARNING, "Failed to run script: " + script, e);
            // Launch failures are wrapped so callers handle one exception type for every kind of
            // failure.
            throw new NotificationFailedException("Failed to run script: " + script, e);
        } finally {
            try {
                // Only the internal buffer is closed here; the caller-supplied fOutputStream is
                // never closed by this class.
                logStream.close();
            } catch (IOException e) {
                PackageInfo.LOGGER.log(Level.WARNING, "Failed to close script logging output stream.", e);
            }
        }
    }

    private static String getOutput(ByteArrayOutputStream logStream) {
        try {
            // Output is decoded with the platform default charset and trimmed of surrounding
            // whitespace.
            return logStream.toString(Charset.defaultCharset().name()).trim();
        } catch (UnsupportedEncodingException e) {
            // The default charset's name is always supported by the JVM, so this is not expected
            // in practice.
            throw new IllegalStateException("Default charset not recognized", e);
        }
    }
}
