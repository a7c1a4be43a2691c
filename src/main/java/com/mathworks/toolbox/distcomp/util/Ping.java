package com.mathworks.toolbox.distcomp.util;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;
import com.mathworks.util.PlatformInfo;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Utilities related to pinging an address.
 */
public class Ping {

    /**
     * These are the limits returned by getNumberOfMaximumConcurrentRequests: 64 off Windows, 32
     * with the ping command, 8 without it.
     */
    private static final int GLOBAL_MAXIMUM_CONCURRENT_REQUESTS = 64;
    private static final int WINDOWS_MAXIMUM_CONCURRENT_REQUESTS = 32;
    private static final int WINDOWS_MAXIMUM_CONCURRENT_TCP_REQUESTS = 8;
    
    /**
     * Timeout for each InetAddress.isReachable call.
     */
    private static final int JAVA_PINGER_TIMEOUT_MILLIS = 5000;
    /**
     * Passed to ping -w. The wait for the process is twice this, 4000 ms, to leave room for
     * process start-up.
     */
    private static final int WINDOWS_PINGER_TIMEOUT_MILLIS = 2000;
    
    /**
     * Starts as the Java pinger. It is replaced by the Windows pinger only once
     * getNumberOfMaximumConcurrentRequests has seen a loopback ping succeed.
     */
    private static Pinger sPinger = getJavaPinger();

    /**
     * Returns the number of concurrent Ping requests that can be made without holding up other
     * Ping requests in this JVM. On Windows, this is 32 if the "ping" command can be used, since
     * every ping is then a System Call, and 8 otherwise. On the other platforms it is 64.
     * <p>
     * On Windows, if the "ping" command works, it is used for all subsequent pings.
     *
     * @return the number of Ping requests that can be running simultaneously
     */
    public static int getNumberOfMaximumConcurrentRequests() {
        if (PlatformInfo.isWindows()) {
            try {
                final Pinger windowsPinger = getWindowsPinger();
                // This call will fail if we don't have permissions to use the "ping" command.
                // If it succeeds, we can use it.
                windowsPinger.ping("127.0.0.1");
                // This is a side effect: every later checkIfHostIsPingable uses the system ping
                // command.
                sPinger = windowsPinger;
                return WINDOWS_MAXIMUM_CONCURRENT_REQUESTS;
            } catch (Exception e) {
                // We were not able to perform a ping with the Windows Pinger. Maybe it wasn't
                // available.
                // To be on the safe side, we don't go beyond the Windows limit for TCP.
                return WINDOWS_MAXIMUM_CONCURRENT_TCP_REQUESTS;
            }
        } else {
            return GLOBAL_MAXIMUM_CONCURRENT_REQUESTS;
        }
    }

    /**
     * Check whether a host is resolvable.
     *
     * @param hostname the hostname to check.
     * @throws java.net.UnknownHostException if the hostname is not resolvable.
     */
    public static void checkIfHostIsResolvable(String hostname) throws UnknownHostException {
        // Only name resolution is done. The address is discarded, and a failure surfaces as
        // UnknownHostException.
        InetAddress.getByName(hostname);
    }

    /**
     * Check whether a host is pingable.
     *
     * @param hostname the hostname
     * @throws AddressUnreachableException if the hostname is not reachable.
     * @throws IOException if there is a problem with the ping operation
     */
    public static void checkIfHostIsPingable(String hostname) throws AddressUnreachableException, IOException {
        // A false result becomes AddressUnreachableException. IOExceptions from the pinger
        // propagate unchanged.
        if (!sPinger.ping(hostname)) {
            throw new AddressUnreachableException(hostname);
        }
    }

    /**
     * Thrown when ping against an address fails.
     *
     * @see #checkIfHostIsPingable
     */
    public static class AddressUnreachableException extends Exception implements I18nMatlabIdentifiedException {
        private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
        private final BaseMsgID fMessageID;

        /**
         * Build AddressUnreachableException
         *
         * @param hostname The problematic hostname
         */
        private AddressUnreachableException(String hostname) {
            super();
            // The hostname travels in the message ID, so both getMessage and getLocalizedMessage
            // include it.
            fMessageID = new mjs.UnreachableHostname(hostname);
        }

        @Override
        public String getMessage() {
            return fErrorMessageCreator.createMessage(fMessageID);
        }

        @Override
        public String getLocalizedMessage() {
            return fErrorMessageCreator.createLocalizedMessage(fMessageID);
        }

        @Override
        public String getMessageID () {
            // Builds the identifier in the form "catalog:message".
            return fMessageID.getCatalogId() + ":" + fMessageID.getMessageId();
        }
    }

    private Ping() {
    }

    /**
     * This is a generic interface to ping an address.
     */
    private interface Pinger {
        /**
         * Checks whether an address is reachable.
         * <p>
         * Warning: this method can be slow, as it may depend on timeouts before the failure to
         * reach the address can be determined.
         *
         * @param host the hostname
         * @return true if the host is reachable, false otherwise.
         * @throws java.io.IOException if this is raised by the implementation when there is a problem communicating with the host.
         */
        boolean ping(String host) throws IOException;
    }

    /**
     * Obtain a Pinger that uses the Java InetAddress API.
     * <p>
     * If Java is not able to open a raw socket for sending ICMP pings, then <strong>it will fall back to a TCP connection
     * to port 7!</strong>
     */
    private static Pinger getJavaPinger() {
        return new Pinger() {
            public boolean ping(String host) throws IOException {
                // An unresolvable host throws UnknownHostException, which is an IOException,
                // before any reachability check.
                return InetAddress.getByName(host).isReachable(JAVA_PINGER_TIMEOUT_MILLIS);
            }
        };
    }

    /**
     * Obtain a Pinger that makes a System Call to {@code ping -n 1} on the host and interprets the exit code.
     * A timeout is set with the {@code -w} option.
     * <p>
     * The process is waited for on a dedicated, single-thread ExecutorService, so that a hanging
     * process does not hold up other tasks in this JVM.
     */
    private static Pinger getWindowsPinger() {
        return new Pinger() {
            private static final int MAXIMUM_OUTPUT_SIZE = 8 * 1024; // Buffer size for reading the process output
            
            public boolean ping(String host) throws IOException {
                // Sends one echo request and waits at most 2000 ms for the reply.
                final ProcessBuilder processBuilder = new ProcessBuilder("ping", "-n", "1", "-w", Integer.toString(WINDOWS_PINGER_TIMEOUT_MILLIS), host);
                processBuilder.redirectErrorStream(true); // Don't care.

                final Process process = processBuilder.start();
                // The output is never read; only the exit code decides the result.
                final BufferedInputStream ps = new BufferedInputStream( process.getInputStream(), MAXIMUM_OUTPUT_SIZE );
                final Callable<Integer> waitTask = new Callable<Integer>() {
                    public Integer call() throws InterruptedException {
                        return process.waitFor();
                    }
                };
                // Each call gets its own executor with daemon threads, so a waitFor that never
                // returns cannot keep the JVM alive.
                final Future<Integer> processFuture = Executors.newSingleThreadExecutor(
                    NamedThreadFactory.createDaemonThreadFactory( getClass().getSimpleName() + " Windows Pinger-", PackageInfo.LOGGER ) )
                    .submit( waitTask );

                try {
                    // Waits up to 4000 ms. Exit code 0 means a reply arrived, and any other code
                    // counts as unreachable.
                    final int exitValue = processFuture.get(WINDOWS_PINGER_TIMEOUT_MILLIS * 2, TimeUnit.MILLISECONDS);
                    return exitValue == 0;
                } catch( Exception e ) {
                    // Timeouts, interruption and execution failures are all reported as
                    // IOException, with the original exception as the cause.
                    final IOException ioException = new IOException();
                    ioException.initCause( e );
                    throw ioException;
                } finally {
                    // Runs on every path, so the process is killed even after a timeout.
                    ps.close();
                    process.destroy();
                }
            }
        };
    }
}
