package com.mathworks.toolbox.parallel.hadoop.worker.ipc;

import com.mathworks.toolbox.parallel.hadoop.worker.WorkerPoolManagerFolder;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.CloseFutureRequest;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.CloseFutureResponse;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.CloseMvmSessionRequest;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.CloseMvmSessionResponse;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.FevalRequest;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.FevalResponse;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.IWorkerPoolRequest;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.IWorkerPoolResponse;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.OpenMvmSessionRequest;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.OpenMvmSessionResponse;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.PingRequest;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.TryJoinRequest;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.TryJoinResponse;
import com.mathworks.toolbox.parallel.mapreduce.Endpoint;
import com.mathworks.toolbox.parallel.mapreduce.ipc.RequestSocket;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

/**
 * A client which can be used to communicate with {@linkplain WorkerPoolManager}.
 * Upon construction the endpoint is provided.  The endpoint is owned by the client
 * and should be used with care.
 * 
 * Code is intended to be implemented in the calling thread without
 * requiring an additional thread.  The exception is ipc communication
 * performed within {@linkplain RequestSocket}.
 */
public class WorkerPoolManagerClient implements AutoCloseable {
    /** Milliseconds to wait while sending a request. */
    private static final long REQUEST_TIMEOUT_IN_MILLISECONDS = 1000;
    /** Milliseconds to wait while receiving a response. */
    private static final long REPLY_TIMEOUT_IN_MILLISECONDS = 10000;
    /** Total number of attempts made for a request. */
    private static final int NUM_RETRIES = 3;
    /** Request socket. */
    private final RequestSocket fRequestSocket = new RequestSocket();
    /** Information about the folder. */
    private final WorkerPoolManagerFolder fFolder;
    /** PID of the client which owns this object. */
    private final int fClientPid;
    /** Atomic counter used to generate unique ids for {@linkplain RemoteMvmSessionId} and {@linkplain RemoteFutureId}. */
    private static final AtomicLong sLastId = new AtomicLong();
    /**
     * Build a client that is used to connect to the worker manager.
     * @param endpoint Address of the from which messages can be received and sent.
     * @param folder Location of the worker manager directory.
     * @param clientPid PID of the current client.
     * @throws IOException Thrown in the event of failure while creating or connecting to the endpoint.
     */
    public WorkerPoolManagerClient(Endpoint endpoint, WorkerPoolManagerFolder folder, int clientPid) throws IOException {
        // If connect throws, the constructor fails and the object is never returned.
        fRequestSocket.connect(endpoint);
        fFolder = folder;
        fClientPid = clientPid;
    }
    /**
     * Ping the server.  This is used to test responsiveness without having to
     * generate or allocate any session information.
     * @param timeout Length of time to wait for a response before giving up.
     * @param unit Time units in which {@code timeout} is measured.
     * @return True if a response is received; False if the request fails or times out.
     */
    public synchronized boolean ping(long timeout, TimeUnit unit) {
        // A ping makes a single attempt with the caller's timeout, unlike the other requests,
        // which go through submitWithRetry.
        try {
            submit(new PingRequest(), timeout, unit);
            // Reply was nonnull.
            return true;
        } catch (RequestFailedException e) {
            return false;
        }
    }
    /**
     * Requests the remote client open a new MVM session.
     * @param request Request which needs to be fulfilled by the server.
     * @return Result of opening the server.
     * @throws RequestFailedException Thrown if the server does not respond during any of the attempts at a request.
     */
    public synchronized OpenMvmSessionResponse openMvmSession(OpenMvmSessionRequest request) throws RequestFailedException {
        // Asserts run only when assertions are enabled. Without them a null id reaches the server
        // unchecked.
        assert request.getMvmSessionId() != null;
        assert request.getInitializationFutureId() != null;
        return (OpenMvmSessionResponse) submitWithRetry(request);
    }
    /**
     * Requests the remote worker close an open MVM session.
     * @param request Request which needs to be fulfilled by the server.
     * @return Result of closing the session on the server.
     * @throws RequestFailedException Thrown if the server does not respond during any of the attempts at a request.
     */
    public synchronized CloseMvmSessionResponse closeMvmSession(CloseMvmSessionRequest request) throws RequestFailedException {
        assert request.getMvmSessionId() != null;
        return (CloseMvmSessionResponse) submitWithRetry(request);
    }
    /**
     * Requests the remote worker submit a new feval request to the session.
     * @param request Message describing the feval request.
     * @return Result of queuing the feval request on the server.
     * @throws RequestFailedException Thrown if the server does not respond during any of the attempts at a request.
     */
    public synchronized FevalResponse feval(FevalRequest request) throws RequestFailedException {
        assert request.getFutureId() != null;
        assert request.getFunction() != null;
        assert request.getArguments() != null;
        return (FevalResponse) submitWithRetry(request);
    }
    /**
     * Requests the status of a feval request.
     * @param request Message describing the request to join.
     * @return Message describing the current state of the feval call.
     * @throws RequestFailedException Thrown if the server does not respond during any of the attempts at a request.
     */
    public synchronized TryJoinResponse tryJoin(TryJoinRequest request) throws RequestFailedException {
        assert request.getFutureId() != null;
        return (TryJoinResponse) submitWithRetry(request);
    }
    /**
     * Request the server close a future.
     * @param request Message with information about the future that should be closed.
     * @return Result of requesting the server to close the future.
     * @throws RequestFailedException Thrown if the server does not respond during any of the attempts at a request.
     */
    public synchronized CloseFutureResponse closeFuture(CloseFutureRequest request) throws RequestFailedException {
        assert request.getFutureId() != null;
        return (CloseFutureResponse) submitWithRetry(request);
    }
    /**
     * Generate a new remote MVM session id for exclusive use by the calling client.
     * @return A new unique id for creating a {@linkplain RemoteMvmSession}.
     */
    public synchronized RemoteMvmSessionId createRemoteMvmSessionId() {
        // sLastId is static, so every client in this JVM draws session and future ids from one
        // counter, and the first id is 1. A session and a future never share a number here. Ids
        // from other processes are told apart by the PID.
        final long id = sLastId.incrementAndGet();
        return new RemoteMvmSessionId(id, fClientPid);
    }
    /**
     * Generate a new unique id for use by the calling client.  The server will
     * reject requests with malformed ids.
     * @param remoteMvmSessionId Session id with which this future is associated.
     * @pre The remote session id must be valid.
     * @return Future identifier for use when interacting with the server.
     */
    public synchronized RemoteFutureId createRemoteFutureId(RemoteMvmSessionId remoteMvmSessionId) {
        // Only sessions created with this client's PID may own futures made here.
        assert remoteMvmSessionId != null && remoteMvmSessionId.getOwnerPid() == fClientPid;
        final long futureId = sLastId.incrementAndGet();
        return new RemoteFutureId(futureId, remoteMvmSessionId);
    }
    /**
     * Close the underlying, ipc sockets. 
     */
    @Override
    public synchronized void close() throws IOException {
        // Only the socket is closed; the folder belongs to the caller and is left alone.
        fRequestSocket.close();
    }
    /**
     * Retrieve the session directory for the given session.  The folder may
     * not actually exist yet.
     * @param id Unique identifier for the MVM session.
     * @return File object which represents a folder in the file system specified for the given session id.
     * @see RemoteMvmSessionId
     */
    public File getSessionFolder(RemoteMvmSessionId id) {
        // This is not synchronized because it reads only the final folder field and sends nothing.
        return fFolder.getSessionPath(id).toFile();
    }
    /**
     * Submit a request and retry using the number of times specified in {@linkplain #NUM_RETRIES}.
     * @param request The request which will be sent to the server.
     * @return The reply from the server.
     * @throws RequestFailedException If the request still failed after using all retries.
     */
    private IWorkerPoolResponse submitWithRetry(IWorkerPoolRequest request) throws RequestFailedException {
        // Try the request up to the given number of attempts.
        for (int ii=0; ii < NUM_RETRIES; ++ii) {
            try {
                return submit(request, REPLY_TIMEOUT_IN_MILLISECONDS, TimeUnit.MILLISECONDS);
            } catch (RequestFailedException e) {
                // Retry if failed.
            }
        }
        // All retries failed.
        throw new RequestFailedException();
    }
    /**
     * Send a request to a remote worker.
     * @param request The message which will be sent to the remote worker.
     * @param timeout Wait for the response for at most this length of time.
     * @param unit Units of the timeout parameter.
     * @return Response to the request.
     * @throws RequestFailedException Thrown in the event of a failure.
     * @see IWorkerPoolRequest
     */
    private IWorkerPoolResponse submit(IWorkerPoolRequest request, long timeout, TimeUnit unit) throws RequestFailedException {
        try {
            // The send wait is always REQUEST_TIMEOUT_IN_MILLISECONDS. The caller's timeout bounds
            // only the wait for the reply.
            if(!fRequestSocket.send(ByteBufferSerializer.serialize(request), REQUEST_TIMEOUT_IN_MILLISECONDS, TimeUnit.MILLISECONDS)) {
                Log.LOGGER.severe("WorkerPoolManagerClient: Failed to queue request within the given timeout.");
                throw new RequestFailedException();
            }
            // A null buffer means no reply arrived within the timeout.
            final ByteBuffer rawBuffer = fRequestSocket.recv(timeout, unit);
            // No reply arrived within the timeout.
            if ( rawBuffer == null ) {
                throw new RequestFailedException();
            }
            return ByteBufferSerializer.deserialize(rawBuffer, IWorkerPoolResponse.class);
        } catch (RequestFailedException e) {
            throw e;
        } catch (IOException e) {
            Log.LOGGER.log(Level.SEVERE, "WorkerPoolManagerClient: Exception thrown during communication.", e);
            throw new RequestFailedException();
        }
    }
    /**
     * Because this extends IOException, callers catching IOException also catch request failures.
     */
    public final static class RequestFailedException extends IOException {
        private static final long serialVersionUID = 1L;
    }
}
