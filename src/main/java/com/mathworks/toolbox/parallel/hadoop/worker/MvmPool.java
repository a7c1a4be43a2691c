/*
 * Keeps MVM instances alive for reuse so callers can skip startup cost. The constructor checks
 * HOME and the version, copies licensing values into the process environment, and opens the one
 * MvmSession that close later shuts. getOrCreateMvm and asyncGetOrCreateMvm first drain the idle
 * queue and only call createMvm when no live idle MVM is left. returnToPool wraps an MVM in
 * AutoClosingIdleMvm, which schedules its own termination after the idle timeout. That timeout
 * runs on the same four-thread scheduler as the async acquire and terminate tasks, so close stops
 * the scheduler before it terminates whatever is still queued.
 */
package com.mathworks.toolbox.parallel.hadoop.worker;

import com.mathworks.mvm.MVM;
import com.mathworks.mvm.MvmFactory;
import com.mathworks.mvm.MvmSession;
import com.mathworks.toolbox.distcomp.util.Version;
import com.mathworks.toolbox.parallel.hadoop.MatlabStartupFailureException;
import com.mathworks.toolbox.parallel.hadoop.MhlmEnvironment;
import com.mathworks.toolbox.parallel.mapreduce.EnvironmentManipulation;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

/**
 * Facilitate lifecycle management to reduce the latency of creating
 * {@link com.mathworks.toolbox.parallel.hadoop.worker.IMvm} instances.
 */
public class MvmPool implements IMvmPool {
    private static final String MLM_WEB_LICENSE_ENVIRONMENT_VARIABLE =
            "MLM_WEB_LICENSE";

    private static final String MLM_WEB_USER_CRED_ENVIRONMENT_VARIABLE =
            "MLM_WEB_USER_CRED";

    private static final String MLM_WEB_ID_ENVIRONMENT_VARIABLE =
            "MLM_WEB_ID";

    private static final String LICENSE_NUMBER_ENVIRONMENT_VARIABLE =
            "MDCE_LICENSE_NUMBER";

    private static final String MATLAB_WORKER_FLAG = "-dmlworker";

    private static final String MATLAB_LOG_FLAG = "-logfile";

    private static final String MATLAB_OUTPUT_FILE = "matlab.out.";

    private static final String TEMP_SYSTEM_PROPERTY_NAME = "java.io.tmpdir";

    /**
     * Idle-timeout cleanups and async acquire or terminate tasks share these four threads, so each
     * slow createMvm running asynchronously holds one of them.
     */
    private static final int NUM_THREADS = 4;

    private static final String IDLE_MVM_TIMEOUT_PROPERTY_NAME =
            "mathworks.hadoop.mvmpool.IdleMvmTimeout";
    private static final long IDLE_MVM_TIMEOUT_DEFAULT_VALUE = 10 * 1000L;

    /**
     * Read once at class load, in milliseconds; Long.getLong returns the 10 000 ms default when
     * the property is absent or not a valid long, so an MVM returned and not reused within 10 s is
     * terminated.
     */
    private static final long IDLE_MVM_TIMEOUT_IN_MILLISECONDS =
            Long.getLong(IDLE_MVM_TIMEOUT_PROPERTY_NAME, IDLE_MVM_TIMEOUT_DEFAULT_VALUE);

    private static final long SHUTDOWN_TIMEOUT_IN_MILLISECONDS = 60 * 1000L;

    private final MvmSession fMvmSession;

    /**
     * MVMs returned and waiting for reuse; poll takes the oldest first, and the concurrent queue
     * lets returnToPool and getIdleMvm run on different threads.
     */
    private final Queue<AutoClosingIdleMvm> fIdleMvmQueue = new LinkedBlockingQueue<>();

    private final ScheduledExecutorService fScheduledExecutorService =
            Executors.newScheduledThreadPool(
                    NUM_THREADS,
                    NamedThreadFactory.createDaemonThreadFactory(
                            "MvmPool", Log.LOGGER));

    private final String fLxeFlag;

    /**
     * Only incremented, so each created MVM gets a distinct number (0, 1, 2, ...) for its log file
     * name even after earlier MVMs have ended.
     */
    private AtomicInteger fNumWorkersCreated = new AtomicInteger(0);

    private final File fLogFolder;

    public MvmPool(
            final String pctVersion, final MhlmEnvironment mhlmEnv,
            final String lxeFlag, final File logFolder) {
        // Both checks run before any side effect, so a bad HOME or version throws before the
        // environment is changed or a session is opened.
        throwIfInvalidHomeDir();
        throwIfIncorrectVersion(pctVersion);
        setMHLMEnvironment(mhlmEnv);
        // The session must exist before createMvm can build factories, and close shuts it last.
        fMvmSession = initializeMvmSession();
        fLxeFlag = lxeFlag;
        fLogFolder = logFolder;
    }

    @Override
    public IMvm getOrCreateMvm() throws IOException, InterruptedException {
        // A stale entry whose timeout already fired yields nothing here, so the code falls through
        // to creating a new MVM.
        IMvm idleMvm = getIdleMvm();

        if (idleMvm == null) {
            idleMvm = createMvm();
        }

        return idleMvm;
    }

    @Override
    public void returnToPool(IMvm mvm) {
        assert mvm != null;
        // Each return gets a fresh wrapper, so the idle timer restarts from zero every time the
        // same MVM comes back.
        fIdleMvmQueue.add(new AutoClosingIdleMvm(mvm, fScheduledExecutorService));
    }

    @Override
    public Future<?> asyncGetOrCreateMvm(final IMvmPool.MvmObtainedCallback mvmObtainedTask) {
        // Failures are logged and swallowed: the callback is then never called and the returned
        // Future completes normally, so callers cannot detect a failure through it.
        return fScheduledExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    IMvm mvm = getIdleMvm();

                    if (mvm == null) {
                        mvm = createMvm();
                    }

                    mvmObtainedTask.call(mvm);
                } catch (Throwable e) {
                    Log.LOGGER.log(Level.SEVERE,
                            "MvmPool: Exception thrown during MVM construction.", e);
                }
            }
        });
    }

    @Override
    public Future<?> asyncTerminateMvm(final IMvm mvm, final Runnable mvmTerminatedCallback) {
        return fScheduledExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // A null mvm is allowed, which lets a caller use this only to run the callback on
                // a scheduler thread; the callback still runs if terminate throws.
                if (mvm != null) {
                    try {
                        mvm.terminate();
                    } catch (Throwable e) {
                        Log.LOGGER.log(Level.SEVERE,
                                "MvmPool: Exception thrown during MVM destruction.", e);
                    }
                }
                if (mvmTerminatedCallback != null) {
                    try {
                        mvmTerminatedCallback.run();
                    } catch (Throwable e) {
                        Log.LOGGER.log(Level.SEVERE,
                                "MvmPool: Exception thrown during MVM terminated callback execution.", e);
                    }
                }
            }
        });
    }

    @Override
    public File getSharedTempFolder() {
        // Reads the property on every call, so a later change to java.io.tmpdir is picked up.
        return new File(System.getProperty(TEMP_SYSTEM_PROPERTY_NAME));
    }

    @Override
    public File getPrivateTempFolder(final IMvm mvm) {
        // The local pool keeps no per-MVM folder, so every MVM shares the process temp folder and
        // the argument is ignored.
        return getSharedTempFolder();
    }

    @Override
    public File getLogFolder() {
        return fLogFolder;
    }

    @Override
    public synchronized void close() {
        Log.LOGGER.fine("MvmPool: Closing the MvmPool.");

        fScheduledExecutorService.shutdown();

        try {
            if (!fScheduledExecutorService.awaitTermination(
                    SHUTDOWN_TIMEOUT_IN_MILLISECONDS, TimeUnit.MILLISECONDS)) {
                Log.LOGGER.severe("MvmPool: Failed to shutdown cleanup scheduler " +
                        "within the given timeout.");
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller while cleanup continues with the
            // remaining steps.
            Thread.currentThread().interrupt();
            Log.LOGGER.severe("MvmPool: Interrupted while performing shutdown.");
        }

        // terminate takes each wrapper's lock, and wrappers already released or timed out hold
        // null and are skipped.
        for (AutoClosingIdleMvm autoClosingIdleMvm : fIdleMvmQueue) {
            autoClosingIdleMvm.terminate();
        }

        fIdleMvmQueue.clear();
        fMvmSession.close();
    }

    private static MvmSession initializeMvmSession() {
        // Set before the session is created so that later code in this process runs without a
        // display.
        System.setProperty("java.awt.headless", "true");

        MvmSession.SessionOptions options = new MvmSession.SessionOptions();
        options.fDisableLocalMVM = true;

        return MvmSession.createSession(options);
    }

    private IMvm getIdleMvm() {
        // release returns null for an entry whose timeout already terminated its MVM; such entries
        // are dropped and the next one is polled until the queue is empty.
        for (AutoClosingIdleMvm pc = fIdleMvmQueue.poll(); pc != null; pc = fIdleMvmQueue.poll()) {
            final IMvm mvm = pc.release();
            if (mvm != null) {
                return mvm;
            }
        }
        return null;
    }

    private IMvm createMvm() throws IOException, InterruptedException {
        Log.LOGGER.fine("MvmPool: Creating an instance of MVM.");

        // For example, the third MVM created gets 2 and logs to "matlab.out.2" inside the log
        // folder.
        int workerNumber = fNumWorkersCreated.getAndIncrement();

        final List<String> arguments = new ArrayList<>();
        arguments.add(MATLAB_WORKER_FLAG);
        arguments.add(fLxeFlag);
        // Without a log folder, only the worker flag and the fLxeFlag value are passed.
        if (fLogFolder != null) {
            arguments.add(MATLAB_LOG_FLAG);
            arguments.add(new File(fLogFolder, MATLAB_OUTPUT_FILE + workerNumber).toString());
        }

        MvmFactory.FactoryOptions factoryOptions = new MvmFactory.FactoryOptions(
                arguments.toArray(new String[arguments.size()]));
        MvmFactory mvmFactory = MvmFactory.createFactory(
                MvmFactory.FactoryType.MATLABMVM, "Worker", factoryOptions);

        MVM matlabMVM = mvmFactory.createMVM();
        // The wrapper keeps the factory so that its terminate can end both the MVM and the
        // factory.
        return new MvmWrapper(matlabMVM, mvmFactory);
    }

    private static void throwIfInvalidHomeDir() {
        final String home = System.getenv("HOME");
        // A missing or empty HOME is reported with an empty string; otherwise the directory must
        // exist and be writable.
        if (home == null || home.isEmpty()) {
            throw new MatlabStartupFailureException(
                    "parallel:mapreduce:HadoopTaskInvalidHome", new String[]{""});
        }
        final File homeDir = new File(home);
        if (!homeDir.exists() || !homeDir.canWrite()) {
            throw new MatlabStartupFailureException(
                    "parallel:mapreduce:HadoopTaskInvalidHome", new String[]{home});
        }
    }

    private static void throwIfIncorrectVersion(final String pctVersion) {
        // Exact string equality, so any difference, including a null pctVersion, throws with both
        // versions in the message arguments.
        if (!Version.VERSION_STRING.equals(pctVersion)) {
            throw new MatlabStartupFailureException(
                    "parallel:mapreduce:HadoopTaskVersionMismatch",
                    new String[]{pctVersion, Version.VERSION_STRING});
        }
    }

    private static void setMHLMEnvironment(final MhlmEnvironment mhlmEnv) {
        // Runs in the constructor before the session is opened, writing the four values from
        // mhlmEnv into this process's environment.
        EnvironmentManipulation.setVariable(MLM_WEB_LICENSE_ENVIRONMENT_VARIABLE,
                mhlmEnv.getMLMWebLicense());
        EnvironmentManipulation.setVariable(MLM_WEB_USER_CRED_ENVIRONMENT_VARIABLE,
                mhlmEnv.getMLMWebUserCred());
        EnvironmentManipulation.setVariable(MLM_WEB_ID_ENVIRONMENT_VARIABLE,
                mhlmEnv.getMLMWebId());
        EnvironmentManipulation.setVariable(LICENSE_NUMBER_ENVIRONMENT_VARIABLE,
                mhlmEnv.getLicenseNumber());
    }

    /**
     * Automatically close an idle MVM after the idle timeout elapses.
     */
    private static class AutoClosingIdleMvm {
        /**
         * Set to null by release or terminate, so under the lock an idle MVM is either handed out
         * or terminated, never both.
         */
        private IMvm fMvm;

        private final Future<?> fCleanupFuture;

        AutoClosingIdleMvm(final IMvm mvm, final ScheduledExecutorService scheduler) {
            assert mvm != null;
            assert scheduler != null;

            fMvm = mvm;
            fCleanupFuture = addCleanupTask(scheduler);
        }

        public synchronized IMvm release() {
            // cancel(false) does not interrupt a cleanup that is running; since both methods hold
            // this lock, such a cleanup either finished first (release returns null) or runs
            // afterwards and finds null.
            fCleanupFuture.cancel(false);
            final IMvm mvm = fMvm;
            fMvm = null;
            return mvm;
        }

        /**
         * Idempotent: a second call, from close or the timer, finds null and does nothing.
         */
        private synchronized void terminate() {
            if (fMvm != null) {
                Log.LOGGER.fine("MvmPool: Closing an instance of MVM.");

                fMvm.terminate();
                fMvm = null;
            }
        }

        private Future<?> addCleanupTask(final ScheduledExecutorService scheduler) {
            // Scheduled once, not periodically; release cancels it when the MVM is reused before
            // the timeout.
            return scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    terminate();
                }
            }, IDLE_MVM_TIMEOUT_IN_MILLISECONDS, TimeUnit.MILLISECONDS);
        }
    }
}
