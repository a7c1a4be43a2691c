/*
 * Runs one command on a list of hosts, waits for every result and reduces the results to an exit
 * code. execute works in a fixed order. It dispatches to each host, then attaches redirectors that
 * copy shell output and error to System.out and System.err. It waits for those streams to end,
 * waits for each future and counts successes, and finally closes the redirectors. A failure at any
 * stage is printed and logged for that host and is not thrown, so the remaining hosts still run.
 * execute resets the counters but does not clear the future map or the redirector list.
 */
package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.CopyCommand;
import com.mathworks.toolbox.distcomp.remote.CopyFromRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.NoMatchingProtocolException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.RemoteExecutor;
import com.mathworks.toolbox.distcomp.remote.RemoteStreamException;
import com.mathworks.toolbox.distcomp.remote.ShellFuture;
import com.mathworks.toolbox.distcomp.remote.spi.Protocol;
import com.mathworks.toolbox.distcomp.remote.util.OutputRedirector;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class CommandExecutor {
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * Only hosts whose dispatch succeeded get an entry, and each later stage iterates this map, so
     * failed hosts are skipped. A duplicate hostname overwrites its earlier entry.
     */
    private final Map<String, Future> fFutureByHost = new HashMap<String, Future>();
    private final List<OutputRedirector> fRedirectors = new LinkedList<OutputRedirector>();
    
    private int fNumCommandsDispatched;
    private int fNumCommandsSucceeded;
    
    int execute(final Command command, 
                final ParameterMap parameterMap, 
                final List<String> hostnames, 
                final Protocol customProtocol) {
        final int numHostsRequested = hostnames.size();
        fNumCommandsDispatched = 0;
        fNumCommandsSucceeded = 0;
        
        // perform the command on all hostnames
        dispatchCommandToAllHosts(command, parameterMap, hostnames, customProtocol);
        // redirect server output and error to stdout and stderr for ShellFutures
        redirectShellOutput();
        // wait until output stream has reached EOF
        awaitEndOfOutput();
        // wait till end of remote processing and log result
        awaitEnd();
        // close all output redirectors
        cleanup();
        
        // determine the exit status 0, 1, 2 or 3
        if (fNumCommandsSucceeded == numHostsRequested) {
            // With hosts [a, b, c], two dispatched and one succeeded, neither 0, 1 nor 2 applies,
            // so the result is 3. An empty host list gives 0, because 0 equals 0. The duplicate
            // list [a, a] with both hosts succeeding keeps one map entry, so 1 is not 2 and the
            // result is 3.
            return 0;
        }
        else if (fNumCommandsDispatched == 0) {
            return 1;
        }
        else if (fNumCommandsSucceeded == 0) {
                return 2;
            }
        else {
            return 3;
        }
    }
    
    private void dispatchCommandToAllHosts(final Command command,
            final ParameterMap parameterMap, final List<String> hostnames, 
            final Protocol customProtocol) {
        for (final String hostname : hostnames) {
            Command commandToUse = command;
			// When copying from remote to more than one host, each host gets its own command built
			// from the original with the suffix "." + hostname, for example ".node1". A single
			// host uses the original command.
			if (command instanceof CopyFromRemoteCommand && hostnames.size() > 1) {
                commandToUse = CopyCommandFactory.createCommand((CopyCommand) command, "." + hostname);
            }
            
			try {
                // A null custom protocol means the recommended protocol is chosen for each host.
                final Future future = customProtocol == null ?
                		RemoteExecutor.executeUsingRecommendedProtocol(commandToUse, hostname, parameterMap) :
                		customProtocol.execute(commandToUse, hostname, parameterMap);
                fFutureByHost.put(hostname, future);
                ++fNumCommandsDispatched;
            } catch (DispatchException e) {
                processFailure(new DispatchCommandException(hostname, e).getLocalizedMessage(), hostname, e);
            } catch (NoMatchingProtocolException e) {
            	// This message names the class of the original command, not the per-host copy.
            	processFailure(new InconsistentRemoteExecutorProtocolException(command.getClass().getName(), hostname, e).getLocalizedMessage(), hostname, e);
            }
        }
    }

    private void redirectShellOutput() {
        for (final String hostname : fFutureByHost.keySet()) {
            Future future = fFutureByHost.get(hostname);
            // Only shell futures expose streams; other futures skip redirection.
            if (future instanceof ShellFuture) {
                ShellFuture shellFuture = (ShellFuture) future;
                try {
                    // Output is tagged with prefixes such as "node1 out: " and "node1 err: ".
                    fRedirectors.add(new OutputRedirector(shellFuture.getInputStream(), shellFuture.getErrorStream(), System.out,
                            System.err, hostname + " out: ", hostname + " err: "));
                } catch (RemoteStreamException e) {
                    // This host gets no redirector, but its future stays in the map, so awaitEnd
                    // still waits on it and may count it as a success.
                    processFailure(new RemoteStreamRedirectShellOutputException(hostname, e).getLocalizedMessage(), hostname, e);
                }
            }
        }
    }

    private void awaitEndOfOutput() {
        for (final OutputRedirector outputRedirector : fRedirectors) {
            try {
                // Waits on each redirector in list order. An interrupt is logged and the loop
                // moves on, so the remaining redirectors are still waited on.
                outputRedirector.awaitEndOfRedirects();
            } catch (InterruptedException e) {
                Logger.LOGGER.log(Level.WARNING, "Interrupted while waiting for eofs. May have lost some data.", e);
            }
        }
    }
    
    private void awaitEnd() {
        for (final String hostname : fFutureByHost.keySet()) {
            Future future = fFutureByHost.get(hostname);
            try {
                // A shell future counts as a success only when its exit status is 0. Any other
                // future counts when awaitEnd returns without an exception.
                future.awaitEnd();
                if (future instanceof ShellFuture) {
                    ShellFuture shellFuture = (ShellFuture) future;
                    if (shellFuture.getExitStatus() == 0) {
                        ++fNumCommandsSucceeded;
                    }
                    final String category = shellFuture.isExitStatusOfRemoteCommand()
                    ? "remote command" : "local client";
                    Logger.LOGGER.info(String.format("%s exit code of %s: %d",
                            hostname, category, shellFuture.getExitStatus()));
                } else {
                    // is not simple shell, so "success" is simply the absence of an exception  
                    ++fNumCommandsSucceeded;
                }
            } catch (Exception e) {
                // Any exception here, including an interrupt, reports the host and leaves it
                // uncounted.
                processFailure(new AwaitCommandEndException(hostname, e).getLocalizedMessage(), hostname, e);
            }
        }
    }

    private void cleanup() {
        for (final OutputRedirector outputRedirector : fRedirectors) {
            outputRedirector.close();
        }
    }

    /**
     * Prints the localized message to standard error. The cause's stack trace is then written to a
     * string and logged one WARNING line at a time, each line prefixed with "<host> err: ".
     */
    private void processFailure(final String message, final String hostname, final Throwable cause) {
        System.err.println(message);
        final StringWriter stringWriter = new StringWriter();
        cause.printStackTrace(new PrintWriter(stringWriter));
        // printStackTrace through a PrintWriter ends lines with the same line.separator property,
        // so this split yields one entry per trace line.
        for (String line : stringWriter.toString().split(LINE_SEPARATOR)) {
            Logger.LOGGER.warning(String.format("%s err: %s", hostname, line));
        }
    }
}
