package com.mathworks.toolbox.parallel.hadoop.worker.ipc;

import com.mathworks.toolbox.distcomp.nativedmatlab.ProcessManipulation;
import com.mathworks.toolbox.parallel.hadoop.worker.IMvm;
import com.mathworks.toolbox.parallel.hadoop.worker.IMvmPool;
import com.mathworks.toolbox.parallel.hadoop.worker.WorkerPoolManagerFolder;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

/**
 * Serves worker pool requests: one session per remote session ID, each with one MVM and the
 * futures handed out for it. A daemon thread ends sessions whose owning process has died and keeps
 * the idle time counter.
 */
public class WorkerPoolManagerImpl implements AutoCloseable {
	
	/**
	 * Poll interval for the cleanup thread.
	 */
	private static final long CLEANUP_POLL_INTERVAL_IN_MILLISECONDS = 1000L;
	
	/**
	 * Time to wait in close() for the cleanup thread to shutdown.
	 */
	private static final long SHUTDOWN_TIMEOUT_IN_MILLISECONDS = 10000L;

	/**
	 * Map remote MVM session IDs to objects containing the MVM and all of its futures. The bulk of
	 * the implementation of this class is handled by this map.
	 */
	private final ConcurrentMap<RemoteMvmSessionId, RemoteMvmSession> fMvmSessionMap;

	// The pool of active MVMs.
	private final IMvmPool fMvmPool;
	
	// The folder in which WorkerPoolManager files are written and read.
	private final WorkerPoolManagerFolder fFolder;

	// Used to check if client processes are dead.
	private final ProcessManipulation fProcessManipulation;
	
	// Single threaded executor used to periodically clean-up dead sessions.
	private final ScheduledExecutorService fCleanupExecutorService;
	
	// Counts the amount of time (in milliseconds) the WorkerPoolManager has had no active
	// sessions.
	private final AtomicLong fIdleTime;

	public WorkerPoolManagerImpl(IMvmPool mvmPool, WorkerPoolManagerFolder folder) {
		assert mvmPool != null;
		assert folder != null;
		fMvmSessionMap = new ConcurrentHashMap<RemoteMvmSessionId, RemoteMvmSession>();
		fProcessManipulation = new ProcessManipulation();
		// The thread is a daemon, so this executor alone never keeps the JVM alive.
		fCleanupExecutorService = Executors
				.newSingleThreadScheduledExecutor(NamedThreadFactory.createDaemonThreadFactory(
						"SessionCleanup", Log.LOGGER));
		fIdleTime = new AtomicLong(0L);
		fMvmPool = mvmPool;
		fFolder = folder;
		// Started only after every field is assigned, because the periodic task reads the session
		// map and the idle counter.
		launchCleanupThread();
	}
	
	/**
	 * Returns the amount of time the server has been idle.
	 * @param unit The time unit to convert the idle time to.
	 * @return The idle time in the given time units.
	 */
	public long getIdleTime(TimeUnit unit) {
		// The counter is kept in milliseconds. Converting to a coarser unit truncates: 1999 ms
		// becomes 1 second.
		return unit.convert(fIdleTime.get(), TimeUnit.MILLISECONDS);
	}

	/**
	 * Implementation of ping.
	 */
	public void ping() {
		fIdleTime.set(0L);
	}

	/**
	 * Implementation of openMvmSession.
	 */
	public void openMvmSession(RemoteMvmSessionId newSessionId, RemoteFutureId newMvmFuture) {
		Log.LOGGER.fine("OpenMvmSession request received for " + newSessionId
				+ " with output future " + newMvmFuture);
		
		// Opening a session counts as activity and resets the idle time counter.
		fIdleTime.set(0L);

		// putIfAbsent lets concurrent opens of the same ID share one session. The unused new
		// session is simply dropped, and its constructor only assigns fields.
		fMvmSessionMap.putIfAbsent(newSessionId, new RemoteMvmSession(
				fFolder.getSessionPath(newSessionId), fMvmPool));
		RemoteMvmSession session = fMvmSessionMap.get(newSessionId);

		// If there is already a future corresponding to this request in the session then the
		// request is a repeat and there is no point trying to obtain an MVM again.
		if (session.getFuture(newMvmFuture) != null) {
			return;
		}
		
		// This throws IllegalStateException if the session has already started initializing. A
		// second open of one session ID is accepted only when it repeats the same future ID.
		Future<?> mvmStartFuture = session.scheduleInitialization();
		session.addFuture(newMvmFuture, mvmStartFuture);
	}

	/**
	 * Implementation of closeMvmSession.
	 */
	public void closeMvmSession(RemoteMvmSessionId mvmId, boolean returnToPool) {
		Log.LOGGER.fine("CloseMvmSession request received for " + mvmId);
		RemoteMvmSession session = fMvmSessionMap.get(mvmId);

		// This case happens when a client calls closeMvmSession on the same MVM twice.
		if (session == null) {
			return;
		}
		// The session leaves the map before it is torn down, so later requests for this ID get
		// InvalidIdException or a no-op.
		fMvmSessionMap.remove(mvmId);

		// Only when requested is the MVM taken from the session and returned to the pool;
		// otherwise terminate() below disposes of it.
		if (returnToPool) {
			// This must come before terminate(), which clears the MVM. If the session is still
			// initializing, nothing is returned to the pool. The late attach then fails on the
			// TERMINATED state, and the MVM is terminated instead.
			IMvm mvm = session.release();
			if (mvm != null) {
				fMvmPool.returnToPool(mvm);
			}
			
		}

		session.terminate();
	}

	/**
	 * Implementation of feval.
	 */
	public void feval(RemoteMvmSessionId mvmId, RemoteFutureId newFutureId, String functionName,
			Object... args)
			throws InvalidIdException {
		Log.LOGGER.fine("feval '" + functionName + "' request received for " + mvmId
				+ " with output future " + newFutureId);
		RemoteMvmSession session = fMvmSessionMap.get(mvmId);
		// feval is allowed only after the open future has completed, that is, after the MVM is
		// attached.
		if (session == null || !session.isInitialized()) {
			throw new InvalidIdException();
		}
		Future<?> future = session.getMvm().feval(functionName, args);
		session.addFuture(newFutureId, future);
	}

	/**
	 * Implementation of tryJoin.
	 */
	public Object tryJoin(RemoteFutureId futureId) throws InvalidIdException, ExecutionException,
			TimeoutException, InterruptedException {
		Log.LOGGER.fine("tryJoin request received for " + futureId);
		RemoteMvmSession session = fMvmSessionMap.get(futureId.getOwnerMvmId());
		if (session == null) {
			throw new InvalidIdException();
		}
		Future<?> future = session.getFuture(futureId);
		if (future == null) {
			throw new InvalidIdException();
		}
		// A zero timeout makes this a non-blocking poll: it throws TimeoutException until the
		// future is done. A joined future stays in the session until closeFuture.
		return future.get(0L, TimeUnit.MILLISECONDS);
	}

	/**
	 * Implementation of closeFuture.
	 */
	public void closeFuture(RemoteFutureId futureId) {
		Log.LOGGER.fine("closeFuture request received for " + futureId);
		RemoteMvmSession session = fMvmSessionMap.get(futureId.getOwnerMvmId());
		if (session == null) {
			return;
		}
		Future<?> future = session.getFuture(futureId);
		if (future == null) {
			return;
		}
		// This interrupts a running task and does nothing to a finished one.
		future.cancel(true);
		session.removeFuture(futureId);
	}

	@Override
	public void close() {
		Log.LOGGER.fine("WorkerPoolManagerImpl: Closing the WorkerPoolManager implementation.");
		
		try {
			// The periodic task is stopped first so it cannot terminate sessions while the loop
			// below does. awaitTermination waits for a run already in progress.
			fCleanupExecutorService.shutdown();
			if (!fCleanupExecutorService.awaitTermination(SHUTDOWN_TIMEOUT_IN_MILLISECONDS,
					TimeUnit.MILLISECONDS)) {
				com.mathworks.toolbox.parallel.hadoop.worker.Log.LOGGER.severe(
						"WorkerPoolManagerImpl: Failed to shutdown cleanup thread "
						+ "within the given timeout.");
			}
		} catch (InterruptedException e) {
			// The interrupt status is restored instead of propagating the exception.
			Thread.currentThread().interrupt();
			com.mathworks.toolbox.parallel.hadoop.worker.Log.LOGGER.severe(
					"WorkerPoolManagerImpl: Interrupted while performing shutdown.");
		}
		for (RemoteMvmSession session : fMvmSessionMap.values()) {
			session.terminate();
		}
		fMvmSessionMap.clear();
		// The pool is closed last, after every session has handed its MVM to asyncTerminateMvm.
		fMvmPool.close();
	}

	/**
	 * A cleanup thread which frees resources for clients whose owning process is no longer
	 * alive and which have not called closeMvmSession. It also updates the idle time counter:
	 * the counter grows while there are no sessions and is reset otherwise.
	 */
	private void launchCleanupThread() {
		// This runs every 1000 ms, with the first run after 1000 ms. Every Throwable is caught,
		// because an exception escaping a fixed-rate task cancels all later runs.
		fCleanupExecutorService.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				try {
					cleanupInactiveMvmSessions();
					// This is checked after cleanup, so sessions of dead clients do not count as
					// activity. Each empty tick adds 1000 ms. With the server default of 60000 ms,
					// the 61st consecutive empty tick exceeds the limit.
					if (fMvmSessionMap.isEmpty()) {
						fIdleTime.addAndGet(CLEANUP_POLL_INTERVAL_IN_MILLISECONDS);
					} else {
						fIdleTime.set(0L);
					}
				} catch (Throwable e) {
					Log.LOGGER.log(Level.SEVERE, "WorkerPoolManagerImpl: Exception thrown while "
							+ "cleaning up resources.", e);
				}
			}
		}, CLEANUP_POLL_INTERVAL_IN_MILLISECONDS, CLEANUP_POLL_INTERVAL_IN_MILLISECONDS,
				TimeUnit.MILLISECONDS);
	}

	/**
	 * @return True if any sessions remain after cleanup. False otherwise.
	 */
	private boolean cleanupInactiveMvmSessions() {
		// The iterator of a ConcurrentHashMap is weakly consistent. It tolerates concurrent puts
		// and removes without ConcurrentModificationException.
		Iterator<Map.Entry<RemoteMvmSessionId, RemoteMvmSession>> sessionIter = fMvmSessionMap
				.entrySet().iterator();
		while (sessionIter.hasNext()) {
			Map.Entry<RemoteMvmSessionId, RemoteMvmSession> sessionEntry = sessionIter.next();
			if (!fProcessManipulation.isPIDAlive(sessionEntry.getKey().getOwnerPid())) {
				// The entry is removed before terminate(), in the same order as closeMvmSession.
				sessionIter.remove();
				Log.LOGGER.fine("Cleaning up dead session " + sessionEntry.getKey());
				sessionEntry.getValue().terminate();
			}
		}
		return !fMvmSessionMap.isEmpty();
	}

	/**
	 * An MVM session contains all state necessary to track sessions at the level of this class.
	 * Every MVM session has one corresponding MVM and a Map of futures to track their lifetimes.
	 */
	private static final class RemoteMvmSession {

		/**
		 * States of an MVM session.
		 */
		private static enum State {
			/**
			 * The order is UNINITIALIZED, INITIALIZING, INITIALIZED, TERMINATED. terminate() moves
			 * to TERMINATED from any state, and no state is ever left once reached.
			 */
			UNINITIALIZED, INITIALIZING, INITIALIZED, TERMINATED
		}

		// The MVM pool from which MVMs are obtained.
		private final IMvmPool fMvmPool;

		// Maps RemoteFutureIds to their corresponding futures.
		private final Map<RemoteFutureId, Future<?>> fFutureMap;

		// The MVM corresponding to this session. If it has not been attached yet this value is
		// null.
		private IMvm fMvm;

		// The path to the folder for this session.
		private final Path fSessionFolder;

		// The state of the session.
		private State fState;

		/**
		 * Constructor.
		 * 
		 * @param sessionFolder The folder used by this session. This will be created when an MVM
		 *        is attached.
		 * @param mvmPool The object to obtain and return MVMs from.
		 */
		RemoteMvmSession(Path sessionFolder, IMvmPool mvmPool) {
			assert sessionFolder != null;
			assert mvmPool != null;
			fMvm = null;
			fState = State.UNINITIALIZED;
			// This is a plain HashMap. All access goes through the synchronized methods of this
			// session.
			fFutureMap = new HashMap<RemoteFutureId, Future<?>>();
			fSessionFolder = sessionFolder;
			fMvmPool = mvmPool;
		}

		/**
		 * Begins initialization of the MVM session. Initialization may take a relatively long time
		 * if a non-cached MVM needs to be started. Initialization will occur on a background thread
		 * which will be tracked with the returned future.
		 * <p>
		 * Initialization must have not begun yet. The object's state will transition from
		 * <code>UNINITIALIZED</code> to <code>INITIALIZING</code>.
		 * 
		 * @return The future of the background thread doing the initialization.
		 */
		public synchronized Future<?> scheduleInitialization() {
			if (fState != State.UNINITIALIZED) {
				throw new IllegalStateException();
			}
			fState = State.INITIALIZING;
			return fMvmPool.asyncGetOrCreateMvm(new IMvmPool.MvmObtainedCallback() {
				@Override
				public void call(IMvm mvm) {
					// The flag is cleared only if attachMvm returns normally. On a terminated
					// session or a failed folder creation, the MVM is terminated rather than
					// leaked, and the exception still propagates.
					boolean thisReallyBad = true;
					try {
						attachMvm(mvm);
						thisReallyBad = false;
					} finally {
						// If the MVM could not be attached it is terminated rather than leaked.
						if (thisReallyBad) {
							fMvmPool.asyncTerminateMvm(mvm, null /* callback */);	
						}
					}
				}
			});
		}

		/**
		 * @return True if the MVM session is initialized. False otherwise.
		 */
		public synchronized boolean isInitialized() {
			return fState == State.INITIALIZED;
		}

		/**
		 * Gives up the underlying MVM, if there is one, by returning it from the method and
		 * deassigning it from the MVM session. No futures are affected by this method.
		 * 
		 * @return The IMvm object corresponding to this session, or null if there is none.
		 */
		public synchronized IMvm release() {
			IMvm mvm = fMvm;
			fMvm = null;
			return mvm;
		}

		/**
		 * Terminates the session. Cancels all futures managed by this session and asynchronously
		 * terminates the MVM, deleting the session folder afterwards. Initialization does not have
		 * to have begun or completed in order to call terminate.
		 */
		public synchronized void terminate() {
			if (fState == State.TERMINATED) {
				return;
			} else if (fState != State.INITIALIZED) {
				fState = State.TERMINATED;
				return;
			}

			// Does the following:
			// (1) Cancel all the futures.
			// (2) Terminate the MVM, deleting the session folder once that is done.
			// (3) Mark the state of the session as TERMINATED.
			for (Future<?> future : fFutureMap.values()) {
				future.cancel(true);
			}
			fFutureMap.clear();

			// The folder is deleted from the termination callback, only after the MVM is gone.
			fMvmPool.asyncTerminateMvm(fMvm, new Runnable() {
				@Override
				public void run() {
					try {
						WorkerPoolManagerFolder.recursiveDelete(fSessionFolder);
					} catch (IOException e) {
						Log.LOGGER.log(Level.SEVERE,
								"Exception while attempting to cleanup session folder", e);
					}
				}
			});

			// Once terminated, release() and getMvm() return null.
			fMvm = null;
			fState = State.TERMINATED;

		}

		/**
		 * @return The IMvm obtained for this session.
		 */
		public synchronized IMvm getMvm() {
			return fMvm;
		}

		/**
		 * @param futureId
		 * @return The future associated with the ID.
		 */
		public synchronized Future<?> getFuture(RemoteFutureId futureId) {
			return fFutureMap.get(futureId);
		}

		/**
		 * @param futureId The ID corresponding to the future to add.
		 * @param future The future associated with this session.
		 */
		public synchronized void addFuture(RemoteFutureId futureId, Future<?> future) {
			fFutureMap.put(futureId, future);
		}

		/**
		 * @param futureId The ID corresponding to the future to remove.
		 */
		public synchronized void removeFuture(RemoteFutureId futureId) {
			fFutureMap.remove(futureId);
		}

		/**
		 * Associates the given MVM with an existing MVM session and creates the session folder.
		 * Only a single IMvm can be associated with the MVM session (subsequent calls will fail and
		 * throw an exception).
		 * <p>
		 * This method is to be called as a callback of initialization. The MVM session must be in
		 * the INITIALIZING state and will transition to INITIALIZED.
		 * 
		 * @param mvm The MVM to attach.
		 */
		private synchronized void attachMvm(IMvm mvm) {
			// Failing here when the session was terminated first makes the initialization callback
			// terminate the MVM.
			if (fState != State.INITIALIZING) {
				throw new IllegalStateException();
			}
			try {
				// This fails if the folder already exists or its parent is missing. The session
				// then stays INITIALIZING, and feval keeps throwing InvalidIdException.
				Files.createDirectory(fSessionFolder);
			} catch (IOException e) {
				Log.LOGGER.log(Level.SEVERE,
						"Exception caught while attempting to create session folder", e);
				throw new IllegalStateException(e);
			}
			fMvm = mvm;
			fState = State.INITIALIZED;
		}

	}

	/**
	 * Thrown when a session or future ID is unknown, or when the session is not initialized.
	 */
	public static class InvalidIdException extends Exception {
		private static final long serialVersionUID = 1L;
	}
}
