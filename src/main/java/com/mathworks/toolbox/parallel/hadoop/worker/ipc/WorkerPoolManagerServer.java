package com.mathworks.toolbox.parallel.hadoop.worker.ipc;

import com.mathworks.toolbox.parallel.hadoop.MhlmEnvironment;
import com.mathworks.toolbox.parallel.hadoop.worker.MvmPool;
import com.mathworks.toolbox.parallel.hadoop.worker.WorkerPoolManagerFolder;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.IWorkerPoolRequest;
import com.mathworks.toolbox.parallel.mapreduce.ipc.ProcessSingleton;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompFileHandler;
import com.mathworks.toolbox.parallel.pctutil.logging.RootLog;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Handler;
import java.util.logging.Level;

/**
 * One server process runs per IPC folder name. It exits when its reply socket server terminates or
 * when it has been idle too long.
 */
public class WorkerPoolManagerServer implements AutoCloseable {
	
	/**
	 * System property holding the idle time after which the server closes.
	 */
	private static final String IDLE_PROCESS_TIMEOUT_PROPERTY_NAME = 
			"mathworks.hadoop.workerpoolmanager.IdleProcessTimeout";
	
	/**
	 * Default value for {@link #IDLE_PROCESS_TIMEOUT_IN_MILLISECONDS}.
	 */
	private static final long IDLE_PROCESS_TIMEOUT_DEFAULT_VALUE = 60000L;

	/**
	 * Idle time after which the server leaves its loop and closes.
	 */
	private static final long IDLE_PROCESS_TIMEOUT_IN_MILLISECONDS =
			Long.getLong(IDLE_PROCESS_TIMEOUT_PROPERTY_NAME, IDLE_PROCESS_TIMEOUT_DEFAULT_VALUE);
	
	/**
	 * System property holding the amount of time to wait after trying a graceful shutdown before
	 * forcing the server to terminate.
	 */
	private static final String CLEANUP_TIMEOUT_PROPERTY_NAME = 
			"mathworks.hadoop.workerpoolmanager.CleanupTimeout";

	/**
	 * Default value for {@link #CLEANUP_TIMEOUT_IN_MILLISECONDS}.
	 */
	private static final long CLEANUP_TIMEOUT_DEFAULT_VALUE = 30000L;
	
	/**
	 * Time to wait for the server to terminate before forcing termination.
	 */
	private static final long CLEANUP_TIMEOUT_IN_MILLISECONDS =
			Long.getLong(CLEANUP_TIMEOUT_PROPERTY_NAME, CLEANUP_TIMEOUT_DEFAULT_VALUE);
	
	/**
	 * Poll interval for the server loop.
	 */
	private static final long CLEANUP_POLL_INTERVAL_IN_MILLISECONDS = 1000L;

	/**
	 * Environment variable to query to determine whether the WorkerPoolManager should write a
	 * debug log.
	 */
	private static final String MDCE_DEBUG_ENVIRONMENT_VARIABLE = "MDCE_DEBUG";

	/**
	 * The value which must be assigned to the debug environment variable in order to write
	 * debug information.
	 */
	private static final String MDCE_DEBUG_TRUE_VALUE = "true";

	/**
	 * Constant indicating that the log file generated when MDCE_DEBUG is true should be opened in
	 * append mode over overwriting an existing copy.
	 */
	private static final boolean LOG_APPEND_FLAG = true;

	/**
	 * Log level passed to the debug log file handler.
	 */
	private static final int LOG_LEVEL = 6;

	/**
	 * Exit code indicating termination success.
	 */
	private static final int SUCCESS_EXIT_CODE = 0;

	/**
	 * Exit code indicating termination failure.
	 */
	private static final int FAILURE_EXIT_CODE = 1;

	// Object corresponding to the WorkerPoolManager files.
	private final WorkerPoolManagerFolder fWorkerPoolManagerFolder;

	// Object containing the server's business logic.
	private final WorkerPoolManagerImpl fWorkerPoolManagerImpl;

	// The object controlling the reply socket server.
	private final ReplySocketServer fReplySocketServer;
	
	// Used to make sure close() does not get called twice.
	private final AtomicBoolean fIsClosed;

	/**
	 * The folder is created first because the implementation and the socket endpoint depend on it.
	 * The shutdown hook is registered last, once every field it closes exists.
	 */
	private WorkerPoolManagerServer(String folderName, File folder, String mvmCommand,
			MhlmEnvironment environment, String configurationName, File debugFolder)
			throws IOException {
		fIsClosed = new AtomicBoolean(false);
		fWorkerPoolManagerFolder = WorkerPoolManagerFolder.createAsOwner(
				folder.toPath(), folderName);

		MvmPool mvmPool = new MvmPool(mvmCommand, environment, configurationName, isMdceDebugTrue()
				? debugFolder : null);
		fWorkerPoolManagerImpl = new WorkerPoolManagerImpl(mvmPool, fWorkerPoolManagerFolder);
		fReplySocketServer = new ReplySocketServer(fWorkerPoolManagerFolder.getEndpoint(),
				new WorkerPoolManagerDispatcher());

		addShutdownHook();
	}

	/**
	 * Runs the main server loop. The WorkerPoolManager will check at a coarse interval if the
	 * reply socket server has terminated or if the idle time of the WorkerPoolManager exceeds
	 * {@link #IDLE_PROCESS_TIMEOUT_IN_MILLISECONDS}.
	 */
	public void run() throws InterruptedException {
		Log.LOGGER.info("WorkerPoolManagerServer: Entering server loop.");
		fReplySocketServer.asyncRun();
		boolean noActivityTimeout = false;
		// The loop polls once per second. The comparison is strict, so with the default 60000 ms
		// the server stops once the idle time reaches 61000 ms.
		while (!noActivityTimeout
				&& !fReplySocketServer.awaitTermination(CLEANUP_POLL_INTERVAL_IN_MILLISECONDS,
						TimeUnit.MILLISECONDS)) {
			if (fWorkerPoolManagerImpl.getIdleTime(TimeUnit.MILLISECONDS)
					> IDLE_PROCESS_TIMEOUT_IN_MILLISECONDS) {
				Log.LOGGER.info("WorkerPoolManagerServer: Closing due to idle timeout.");
				noActivityTimeout = true;
			}
		}
	}

	/**
	 * Closes this WorkerPoolManagerServer. Frees the resources associated with this connection.
	 * Idempotent.
	 * 
	 * @throws IOException
	 */
	@Override
	public void close() throws IOException {
		// The flag is set only after every close succeeds. If one of them throws, a later call,
		// such as the one from the shutdown hook, tries again.
		if (!fIsClosed.get()) {
			try {
				// The socket server closes first so that no request reaches the implementation
				// while it shuts down. The finally block still closes the rest if this throws.
				fReplySocketServer.close();
			} finally {
				fWorkerPoolManagerImpl.close();
				fWorkerPoolManagerFolder.close();
			}
			fIsClosed.set(true);
		}
	}

	/**
	 * Main program.
	 * 
	 * args[0]: process unique ID, also used as the ipc folder name
	 * args[1]: MATLAB command supplied to the mvm controller.
	 * args[2]: configuration passed to the MVM pool.
	 * args[3]: The folder to which debug logs are written.
	 */
	public static void main(String[] args) {
		if (args.length != 4) {
			return;
		}

		String ipcFolderName = args[0];
		// Only the first process for a folder name becomes the server. Others return, and the JVM
		// then exits normally without calling System.exit.
		try (ProcessSingleton processSingleton = new ProcessSingleton(ipcFolderName)) {
			if (processSingleton.isSingleton()) {
				String mvmCommand = args[1];
				MhlmEnvironment mhlmEnvironment = new MhlmEnvironment();
				String configurationName = args[2];
				File debugFolder = new File(args[3]);

				initializeLogging(debugFolder, ipcFolderName + ".log");
				File folder = new File(".");
				try (WorkerPoolManagerServer server = new WorkerPoolManagerServer(ipcFolderName,
						folder, mvmCommand, mhlmEnvironment, configurationName, debugFolder)) {
					server.run();
					// The halt is armed before try-with-resources closes the server. If closing
					// takes longer than CLEANUP_TIMEOUT_IN_MILLISECONDS, the JVM is halted with
					// the failure code.
					scheduleCleanupTimeoutHalt();
				}
			} else {
				return;
			}
		} catch (Throwable t) {
			Log.LOGGER.log(Level.SEVERE, "WorkerPoolManagerServer: Exception caught in main.", t);
			// System.exit runs the shutdown hook, which calls close() again. That call returns at
			// once if the earlier close succeeded.
			System.exit(FAILURE_EXIT_CODE);
		}

		System.exit(SUCCESS_EXIT_CODE);
	}

	/**
	 * Adds a shutdown hook to close all resources in the event that the JVM is terminated.
	 */
	private void addShutdownHook() {
		// The hook arms its own halt, so a close() that hangs cannot block JVM exit forever.
		// Logging is closed last so that close errors are still written.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				Log.LOGGER.info("WorkerPoolManagerServer: In close shutdown hook.");
				scheduleCleanupTimeoutHalt();
				try {
					close();
				} catch (IOException e) {
					Log.LOGGER.log(Level.SEVERE,
							"WorkerPoolManagerServer: Exception thrown while closing.", e);
				} finally {
					closeLogging();
				}
			}
		});
	}

	/**
	 * Initializes the logging if the MDCE_DEBUG environment variable is set to an acceptable debug
	 * value.
	 * 
	 * @param folder The folder to write the log file to.
	 * @param logFileName The name of the log file to write to.
	 * @throws IOException
	 */
	private static void initializeLogging(File folder, String logFileName) throws IOException {
		assert folder != null;
		// Parent handlers are disabled whether or not debugging is on. Only the debug file handler
		// is ever added here.
		RootLog.LOG.setUseParentHandlers(false);
		if (isMdceDebugTrue()) {
			try {
				// mkdir returns false for a folder that already exists, so logging proceeds unless
				// the folder truly could not be created.
				if (!folder.mkdir() && !folder.exists()) {
					return;
				}
				RootLog.LOG.addHandler(new DistcompFileHandler(
						new File(folder, logFileName).toString(), LOG_APPEND_FLAG, LOG_LEVEL));
			} catch (Exception e) {
				// Debug logging is optional, so failures to set it up are ignored.
			}
		}
	}

	private static void closeLogging() {
		for (Handler handler : RootLog.LOG.getHandlers()) {
			handler.close();
		}
	}

	/**
	 * @return True if the {@link #MDCE_DEBUG_ENVIRONMENT_VARIABLE} environment variable is defined
	 * and set to {@link #MDCE_DEBUG_TRUE_VALUE}. False otherwise.
	 */
	private static boolean isMdceDebugTrue() {
		String mdceEnvValue = System.getenv(MDCE_DEBUG_ENVIRONMENT_VARIABLE);
		// The match is exact and case-sensitive. For example, "TRUE" or "1" leave debugging off.
		return mdceEnvValue != null && mdceEnvValue.equals(MDCE_DEBUG_TRUE_VALUE);
	}

	/**
	 * Schedules a timeout for the cleanup of the process. If the cleanup of the JVM doesn't happen
	 * in the given amount of time it is halted.
	 */
	private static void scheduleCleanupTimeoutHalt() {
		// Each call creates its own executor. Its thread is a daemon, so it never delays a normal
		// exit, and halt skips any remaining shutdown hooks.
		Executors.newSingleThreadScheduledExecutor(
				NamedThreadFactory.createDaemonThreadFactory("CleanupTimeout", Log.LOGGER))
					.schedule(new Runnable() {
					@Override
					public void run() {
						Runtime.getRuntime().halt(FAILURE_EXIT_CODE);
					}
				}, CLEANUP_TIMEOUT_IN_MILLISECONDS, TimeUnit.MILLISECONDS);
	}

	/**
	 * An implementation of IDispatcher which converts ByteBuffers to IWorkerPoolRequests and
	 * back, calling into WorkerPoolManagerImpl in the process.
	 */
	private class WorkerPoolManagerDispatcher implements IDispatcher {
		@Override
		public ByteBuffer dispatch(ByteBuffer request) throws InterruptedException {
			return ByteBufferSerializer.serialize(ByteBufferSerializer.deserialize(request,
					IWorkerPoolRequest.class).dispatch(fWorkerPoolManagerImpl));
		}
	}
}
