/*
 * Represents one MVM session hosted by a separate worker pool manager process and reached over a
 * WorkerPoolManagerClient connection owned by each instance. The constructor connects, gets a
 * session id, sends an open request and then blocks on a RemoteFuture until the remote side
 * reports that initialization finished; each failure after connecting closes the connection before
 * rethrowing. feval sends a request and returns a RemoteFuture bound to a fresh future id.
 * terminate and returnToPool both close the remote session, differing only in the reusable flag,
 * and then close the connection.
 */
package com.mathworks.toolbox.parallel.hadoop.worker;

import com.mathworks.toolbox.parallel.hadoop.worker.ipc.RemoteFutureId;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.RemoteMvmSessionId;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.WorkerPoolManagerClient;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.CloseMvmSessionRequest;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.FevalRequest;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.FevalResponse;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.OpenMvmSessionRequest;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Level;

public class RemoteMvm implements IMvm {
    private final RemoteMvmSessionId fMvmSessionId;
    private final WorkerPoolManagerClient fWorkerPoolManagerClient;

    RemoteMvm(final WorkerPoolManagerFactory factory) throws IOException, InterruptedException {
        assert factory != null;

        try {
            // No connection exists yet if createManager fails, so nothing is closed before
            // rethrowing as an unchecked IllegalStateException.
            fWorkerPoolManagerClient = factory.createManager();
            fMvmSessionId = fWorkerPoolManagerClient.createRemoteMvmSessionId();
        } catch (WorkerPoolManagerFactory.CannotCreateManagerException e) {
            Log.LOGGER.severe("RemotePool: Could not connect to WorkerPoolManager process " +
                    "when creating a MvmSession.");
            throw new IllegalStateException(e);
        }

        // The future id is created before the open request so the manager can report the
        // initialization outcome under it.
        final RemoteFutureId initializationFutureId =
                fWorkerPoolManagerClient.createRemoteFutureId(fMvmSessionId);

        try {
            fWorkerPoolManagerClient.openMvmSession(new OpenMvmSessionRequest()
                    .withMvmSessionId(fMvmSessionId)
                    .withInitializationFutureId(initializationFutureId));
        } catch (WorkerPoolManagerClient.RequestFailedException e) {
            Log.LOGGER.severe("RemotePool: Failed to create an MVM session.");
            closeConnection();
            throw new RuntimeException(e);
        }

        try {
            // Blocks until remote initialization finishes; a failure on the remote side arrives as
            // an ExecutionException.
            new RemoteFuture(initializationFutureId, fWorkerPoolManagerClient).get();
        } catch (ExecutionException e) {
            closeConnection();
            handleGetOrCreateMvmException(e);
        } catch (Exception e) {
            Log.LOGGER.log(Level.SEVERE,
                    "RemoteMvm: Unexpected exception thrown during initialization.", e);
            closeConnection();
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Future<Object> feval(final String functionName, final Object... numOut) {
        // Each call gets a new future id, so results of concurrent fevals on one session stay
        // separate.
        final RemoteFutureId fevalFutureId = fWorkerPoolManagerClient.createRemoteFutureId(fMvmSessionId);

        FevalResponse response;
        try {
            response = fWorkerPoolManagerClient.feval(new FevalRequest()
                    .withMvmSessionId(fMvmSessionId)
                    .withFutureId(fevalFutureId)
                    .withFunction(functionName)
                    .withArguments(numOut));
        } catch (IOException e) {
            Log.LOGGER.log(Level.SEVERE,
                    "RemoteMvm: Exception thrown during feval with WorkerPoolManager.", e);
            throw new RemoteMvm.CommunicationLostException();
        }

        // Only SUCCESS yields a future; INVALID_SESSION_ID means the session was already closed,
        // and both failure cases throw the same unchecked exception.
        switch (response.getState()) {
            case SUCCESS:
                return new RemoteFuture(fevalFutureId, fWorkerPoolManagerClient);
            case INVALID_SESSION_ID:
                Log.LOGGER.severe("RemoteMvm: Attempted to feval on a terminated MVM.");
                throw new RemoteMvm.CommunicationLostException();
            default:
                Log.LOGGER.severe("RemoteMvm: Unknown FevalResponse state.");
                throw new RemoteMvm.CommunicationLostException();
        }
    }

    @Override
    public void terminate() {
        try {
            // Reusable false asks the manager to discard the session; an IOException is only
            // logged so the connection is still closed.
            fWorkerPoolManagerClient.closeMvmSession(new CloseMvmSessionRequest()
                    .withMvmSessionId(fMvmSessionId)
                    .withReusableFlag(false));
        } catch (IOException e) {
            Log.LOGGER.log(Level.SEVERE,
                    "RemoteMvm: Exception thrown during closeMvmSession with WorkerPoolManager.", e);
        }

        closeConnection();
    }

    void returnToPool() {
        try {
            // Same request as terminate except the reusable flag is true, so the manager may keep
            // the session's MVM for later use.
            fWorkerPoolManagerClient.closeMvmSession(new CloseMvmSessionRequest()
                    .withMvmSessionId(fMvmSessionId)
                    .withReusableFlag(true));
        } catch (IOException e) {
            Log.LOGGER.log(Level.SEVERE,
                    "RemoteMvm: Exception thrown during closeMvmSession with WorkerPoolManager.", e);
        }

        closeConnection();
    }

    File getPrivateTempFolder() {
        // The folder is looked up by this instance's session id.
        return fWorkerPoolManagerClient.getSessionFolder(fMvmSessionId);
    }

    private void closeConnection() {
        try {
            fWorkerPoolManagerClient.close();
        } catch (IOException e) {
            Log.LOGGER.log(Level.SEVERE,
                    "RemoteMvm: Exception thrown while closing the request socket.", e);
        }
    }

    /**
     * Rethrows the cause: IOException and RuntimeException pass through unchanged, anything else
     * becomes IllegalStateException; a null cause makes throw raise NullPointerException, which
     * the RuntimeException branch rethrows.
     */
    private void handleGetOrCreateMvmException(final ExecutionException e) throws IOException {
        try {
            throw e.getCause();
        } catch (IOException | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex) {
            Log.LOGGER.log(Level.SEVERE, "RemoteMvmPool: Exception of unexpected type " +
                    "thrown during MVM initialization.");
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Unchecked, so feval can report a lost connection or closed session without declaring it.
     */
    public static class CommunicationLostException extends RuntimeException {
        private static final long serialVersionUID = 1L;
    }
}
