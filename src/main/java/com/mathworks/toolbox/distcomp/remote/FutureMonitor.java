package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.remote.spi.Protocol;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.util.concurrent.ReentrantLock;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;

/**
 * A container class that monitors and keeps track of futures. The list of submitted futures
 * observed by this object is not capable of changing.
 */
public final class FutureMonitor {

    /**
     * Guards both maps. Starter threads, the completion poller and outside callers all reach them.
     */
    private final Lock fLock = new ReentrantLock();
    private final Map<String, Future> fHostsToFutures = new HashMap<String, Future>();
    private final Map<String, RemoteExecutionException> fHostsToExceptions = new HashMap<String, RemoteExecutionException>();
    private final FutureMonitorCallback fCallback;

    /**
     * Milliseconds between completion polls.
     */
    private final static int COMPLETION_CHECK_DELAY = 100;
    /**
     * Caps the starter threads. For example, 20 hosts start at most 8 at a time.
     */
    private final static int MAX_STARTER_POOL_SIZE = 8;

    /**
     * Starts a configured protocol and commands on all hosts specified and stores these futures in
     * this container.
     *
     * @param command       the command to execute
     * @param hostnames     the set of hostnames to execute on
     * @param parameterMap  the configuration to use for the protocol
     * @param protocol      the Protocol to use to execute the specified command
     *
     * @throws InterruptedException if the thread is interrupted
     */
    public FutureMonitor(final Command command, final Set<String> hostnames, final ParameterMap parameterMap, final Protocol protocol) throws InterruptedException {
        // The no-op callback also means no completion polling is scheduled.
        this(command, hostnames, parameterMap, protocol, NoOpCallback.INSTANCE);
    }

    /**
     * Selects a protocol and starts commands on all hosts specified and stores these futures
     * in this container.
     *
     * @param command       the command to execute
     * @param hostnames     the set of hostnames to execute on
     * @param parameterMap  the configuration to use for the protocol
     * @param platformType  the platform type used to select the protocol
     * @param callback      the callback instance used
     *
     * @throws NoCommonProtocolSetException      if there is no common protocol between the command
     *                                           and the platform type
     * @throws NoMatchingProtocolOptionsException if the command is incompatible with the provided
     *                                           parameters
     * @throws InterruptedException              if the thread is interrupted
     */
    public FutureMonitor(final Command command, final Set<String> hostnames, final ParameterMap parameterMap, final PathUtils.PlatformType platformType, final FutureMonitorCallback callback)
            throws NoCommonProtocolSetException, NoMatchingProtocolOptionsException, InterruptedException {
        // Protocol selection happens before any thread is created, so its exceptions leave nothing
        // running.
        this(command, hostnames, parameterMap, RemoteExecutor.selectProtocol(command.getClass(), platformType), callback);
    }

    /**
     * Starts a configured protocol and commands on all hosts specified and stores these futures in
     * this container.
     *
     * @param command       the command to execute
     * @param hostnames     the set of hostnames to execute on
     * @param parameterMap  the configuration to use for the protocol
     * @param protocol      the protocol to execute the specified command
     * @param callback      the callback interface used
     *
     * @throws InterruptedException if the thread is interrupted while waiting for starter tasks to
     *                              finish
     */
    public FutureMonitor(final Command command, final Set<String> hostnames, final ParameterMap parameterMap, final Protocol protocol, final FutureMonitorCallback callback)
            throws InterruptedException {
        // Create a thread pool to start these futures in parallel
        final ExecutorService starterExecutorService = Executors
                .newFixedThreadPool(Math.min(hostnames.size(), MAX_STARTER_POOL_SIZE),
                        NamedThreadFactory.createDaemonThreadFactory(getClass().getSimpleName() + " starterExecutorService-", Logger.LOGGER));
        // Must be assigned before the starters are submitted, because they call back through
        // fCallback from their own threads.
        fCallback = callback;

        Logger.LOGGER.finest("Will start " + command + " on " + hostnames);

        // The host set must be non-empty: a pool size of zero makes newFixedThreadPool throw
        // IllegalArgumentException before this loop.
        for (final String hostname : hostnames) {
            // Each starter adds either a future or a start exception for its host.
            starterExecutorService.execute(new RemoteExecutionStarter(command, hostname, parameterMap, protocol));
        }

        // No new tasks are accepted, but already submitted starters still run.
        starterExecutorService.shutdown();
        Logger.LOGGER.finest("Submitted RemoteExecutionStarters for " + command + " on " + hostnames + ". " +
                "Waiting for RemoteExecutionStarters to finish launching commands.");
        // Waits without limit, checking once a minute. Only an interrupt ends the wait early, and
        // then starters may still be running.
        while (!starterExecutorService.awaitTermination(1, TimeUnit.MINUTES)) {
            // Do nothing.
        }
        Logger.LOGGER.fine("Started " + command + " on " + hostnames);

        // All starters have finished, so this snapshot holds every future that will be monitored.
        // Hosts that failed to start are absent from it.
        fCallback.commandsStarted(getHostsToFutures());

        // An identity check: polling is skipped only for the shared no-op callback.
        if (NoOpCallback.INSTANCE != fCallback) {
            final ScheduledThreadPoolExecutor completedCheckExecutor = new ScheduledThreadPoolExecutor(1,
                    NamedThreadFactory.createDaemonThreadFactory(getClass().getSimpleName() + " completedCheckExecutor", Logger.LOGGER));
            // The first check runs at once. It then reschedules itself on this single thread until
            // every future has stopped.
            completedCheckExecutor.execute(new CommandCompletedCheck(this, fCallback, completedCheckExecutor));
            Logger.LOGGER.finest("Scheduled CommandCompletedCheck for " + command + " on " + hostnames);
        }
    }

    /**
     * Class to start a {@link Future} using the given {@link Protocol}.
     */
    private class RemoteExecutionStarter implements Runnable {

        private final Command fCommand;
        private final String fHost;
        private final ParameterMap fParameterMap;
        private final Protocol fProtocol;

        RemoteExecutionStarter(final Command command, final String hostname, final ParameterMap parameterMap, final Protocol protocol) {
            fCommand = command;
            fHost = hostname;
            fParameterMap = parameterMap;
            fProtocol = protocol;
        }

        @Override
        public void run() {
            try {
                // Only DispatchException is caught. Any other exception ends this task and leaves
                // the host with neither a future nor an exception.
                final Future future = fProtocol.execute(fCommand, fHost, fParameterMap);
                monitorFuture(fHost, future);
            } catch (DispatchException e) {
                recordException(fHost, e);
            }
        }
    }

    /**
     * Adds the mapped future to this monitor.
     *
     * @param host   host used for the future
     * @param future the future to monitor
     */
    private void monitorFuture(final String host, final Future future) {
        fLock.lock();
        try {
            fHostsToFutures.put(host, future);
        } finally {
            fLock.unlock();
        }

        Logger.LOGGER.finest("Started monitoring " + future + " on " + host);
        // Called outside the lock and from a starter thread, so callbacks for different hosts can
        // run concurrently.
        fCallback.commandStarted(host, future);
    }

    /**
     * Records the mapped {@link RemoteExecutionException} with this future monitor. Intended for
     * exceptions that occur while starting futures or while waiting for them to end.
     *
     * @param host host used for the future
     * @param e    the exception that occurred
     */
    private void recordException(final String host, final RemoteExecutionException e) {
        fLock.lock();
        try {
            // Later exceptions for the same host are dropped from the map, but they are still
            // logged and passed to the callback.
            if (!fHostsToExceptions.containsKey(host)) { // Keep first exception
                fHostsToExceptions.put(host, e);
            }
        } finally {
            fLock.unlock();
        }

        Logger.LOGGER.log(Level.WARNING, "Observed exception on " + host, e);
        fCallback.exceptionCaught(host, e);
    }

    /**
     * Will attempt to cancel all monitored futures.
     */
    public void cancel() {
        fLock.lock();
        try {
            for (final Future future : fHostsToFutures.values()) {
                // Only futures that were started are cancelled. Hosts that failed to start have
                // nothing to cancel.
                future.cancel();
            }
        } finally {
            fLock.unlock();
        }

        Logger.LOGGER.fine("Canceled all futures");
    }

    /**
     * Returns true if any future started by this object is still running
     *
     * @return true if any future started by this object is still running
     */
    public boolean areAnyRunning() {
        boolean isAnyRunning = false;

        fLock.lock();
        try {
            for (final Future future : fHostsToFutures.values()) {
                // Uses |= so every future is polled. An empty monitor reports false.
                isAnyRunning |= future.isRunning();
            }
        } finally {
            fLock.unlock();
        }

        return isAnyRunning;
    }

    /**
     * Convenience method that blocks until all futures monitored by this object have ended. After
     * calling this method, all futures will have been in a non-running state and any results will
     * be available.
     *
     * @throws InterruptedException if the thread is interrupted
     */
    public void awaitEndOfAll() throws InterruptedException {
        // Works on a snapshot, so the lock is not held while blocking in awaitEnd.
        final Map<String, Future> hostsToFutures = getHostsToFutures();
        Logger.LOGGER.finest("Started waiting for the end of all monitored commands");
        for (final String hostname : hostsToFutures.keySet()) {
            final Future future = hostsToFutures.get(hostname);
            try {
                // Hosts are awaited one at a time, in map order.
                future.awaitEnd();
            } catch (FulfillmentException e) {
                // A failed wait is recorded, and the loop goes on to the next host.
                recordException(hostname, e);
            }
        }
        Logger.LOGGER.finest("Finished waiting for the end of all monitored commands");
    }

    /**
     * Gets the mapped futures this monitor is observing. The returned map will be a snapshot of
     * the monitored futures, and as such it will not reflect any changes made after the call.
     *
     * @return a snapshot of the mapped futures this monitor is observing
     */
    public Map<String, Future> getHostsToFutures() {
        fLock.lock();
        try {
            // The copy is made under the lock, so callers can iterate it without the lock.
            return new HashMap<String, Future>(fHostsToFutures);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Gets all observed exceptions that occurred while executing commands, where the key is the
     * host that observed the exception. The returned map will be a snapshot of the monitored
     * mapped exceptions, and as such it will not reflect any changes made after the call.
     *
     * @return a snapshot of the monitored mapped exceptions
     */
    public Map<String, RemoteExecutionException> getHostsToExceptions() {
        fLock.lock();
        try {
            return new HashMap<String, RemoteExecutionException>(fHostsToExceptions);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * An interface to handle futures starting, exceptions caught and finishing.
     */
    public static interface FutureMonitorCallback {

        /**
         * Method invoked when commands have been started on a host.
         *
         * @param hostname the host used for the future
         * @param future   the started future
         */
        void commandStarted(final String hostname, final Future future);

        /**
         * Method invoked when all commands have been started.
         *
         * @param hostsToFutures a map from the hosts to the futures
         */
        void commandsStarted(final Map<String, Future> hostsToFutures);

        /**
         * Method invoked when an exception was observed while starting a command or while waiting
         * for the command to finish.
         *
         * @param hostname  the host used for the future
         * @param exception the exception observed
         */
        void exceptionCaught(final String hostname, final RemoteExecutionException exception);

        /**
         * Method invoked when a future completes execution.
         *
         * @param hostname the host that the command completed on
         * @param results  the results provided by the command
         */
        void commandEnded(final String hostname, final Future results);

        /**
         * Method invoked when all futures complete execution.
         *
         * @param hostsToFutures      the futures that have been executed
         * @param hostsToExceptions   the exceptions that were thrown during execution
         */
        void commandsEnded(final Map<String, Future> hostsToFutures, final Map<String, RemoteExecutionException> hostsToExceptions);

    }

    /**
     * A callback that does nothing
     */
    private static final class NoOpCallback implements FutureMonitorCallback {

        /**
         * Compared by identity in the constructor to decide whether to poll for completion.
         */
        static final NoOpCallback INSTANCE = new NoOpCallback();

        @Override
        public void commandStarted(final String hostname, final Future future) {

        }

        @Override
        public void commandsStarted(final Map<String, Future> hostsToFutures) {

        }

        @Override
        public void exceptionCaught(final String hostname, final RemoteExecutionException exception) {

        }

        @Override
        public void commandEnded(final String hostname, final Future results) {

        }

        @Override
        public void commandsEnded(final Map<String, Future> hostsToFutures, final Map<String, RemoteExecutionException> hostsToExceptions) {

        }

    }

    /**
     * A class used to check that the commands submitted have completed. This class will re-submit
     * itself to its executor with a scheduled delay of {@code COMPLETION_CHECK_DELAY} until all
     * commands have completed, where it will shut down the executor.
     */
    private static final class CommandCompletedCheck implements Runnable {

        private final ScheduledThreadPoolExecutor fExecutor;
        private final FutureMonitor fFutureMonitor;
        private final FutureMonitorCallback fCallback;
        /**
         * Touched only by this task, which always runs on the executor's single thread, so it
         * needs no lock.
         */
        private final Set<String> fHostnamesCompleted = new HashSet<String>();

        /**
         * Creates an object for completed checking of futures.
         *
         * @param futureMonitor the future monitor to check
         * @param callback      the callback to invoke
         * @param executor      the executor to use
         */
        CommandCompletedCheck(final FutureMonitor futureMonitor, final FutureMonitorCallback callback, final ScheduledThreadPoolExecutor executor) {
            fFutureMonitor = futureMonitor;
            fCallback = callback;
            fExecutor = executor;
        }

        @Override
        public void run() {
            final Map<String, Future> hostsToFutures = fFutureMonitor.getHostsToFutures();
            for (String hostname : hostsToFutures.keySet()) {
                // This makes commandEnded fire at most once per host.
                if (!fHostnamesCompleted.contains(hostname)) {
                    final Future future = hostsToFutures.get(hostname);
                    if (!future.isRunning()) {
                        fHostnamesCompleted.add(hostname);
                        fCallback.commandEnded(hostname, future);
                    }
                }
            }

            // Hosts that failed to start have no future, so they do not hold this up. With no
            // futures at all, it passes on the first run.
            if (fHostnamesCompleted.containsAll(hostsToFutures.keySet())) {
                // Stop monitoring for the end of futures after all have finished
                fExecutor.shutdown();
                Logger.LOGGER.fine("Finished polling for the end of all monitored commands");
                // Fresh snapshots are taken here, so the exception map reflects everything
                // recorded up to this point.
                fCallback.commandsEnded(fFutureMonitor.getHostsToFutures(), fFutureMonitor.getHostsToExceptions());
            } else {
                // Re-submit
                fExecutor.schedule(this, COMPLETION_CHECK_DELAY, TimeUnit.MILLISECONDS);
            }
        }

    }

}
