/*
 * Wraps one engine for the life of a map or reduce task. The constructor takes it from a pool
 * shared by the JVM. exchangeFile names per-attempt files in that engine's private folder,
 * evaluate runs the configure function and then the task function, and release hands the engine
 * back. The pool is made on first use and kept in a static field. That means the first task's
 * configuration decides for the whole JVM whether engines are in-process or remote.
 */
package com.mathworks.toolbox.parallel.hadoop.link;

import com.mathworks.toolbox.parallel.hadoop.MatlabConfiguration;
import com.mathworks.toolbox.parallel.hadoop.MatlabFailureException;
import com.mathworks.toolbox.parallel.hadoop.TaskUtils;
import com.mathworks.toolbox.parallel.hadoop.worker.IMvm;
import com.mathworks.toolbox.parallel.hadoop.worker.IMvmPool;
import com.mathworks.toolbox.parallel.hadoop.worker.MvmPool;
import com.mathworks.toolbox.parallel.hadoop.worker.RemoteMvmPool;
import com.mathworks.toolbox.parallel.hadoop.worker.WorkerPoolManagerParams;
import com.mathworks.toolbox.parallel.mapreduce.HadoopTaskAttemptID;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import org.apache.hadoop.mapreduce.TaskInputOutputContext;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;

/**
 * The MATLAB side of one map or reduce task. The task takes a MATLAB engine from the pool of this
 * JVM (engines in this process, or in the worker pool manager process when workers are reused),
 * calls the configure function and then the task's function, and gives the engine back. Task and
 * engine exchange key/value pairs through files in the engine's private temporary folder: a
 * sequence of BytesWritable key and value pairs.
 */
final class MatlabTask {

    /** One pool per JVM, so that the tasks of a reused JVM reuse its engines. */
    private static IMvmPool sMvmPool = null;

    private final TaskInputOutputContext<?, ?, ?, ?> fContext;
    private final MatlabConfiguration fConfiguration;
    private final HadoopTaskAttemptID fAttemptID;
    private final IMvmPool fMvmPool;
    private final IMvm fMvm;

    /**
     * Takes an engine for the task.
     *
     * @throws com.mathworks.toolbox.parallel.hadoop.MatlabStartupFailureException if the output
     *         folder is missing or no engine can be had
     */
    MatlabTask(final TaskInputOutputContext<?, ?, ?, ?> context) {
        fContext = context;
        fConfiguration = new MatlabConfiguration(context.getConfiguration());
        fAttemptID = TaskUtils.convertTaskAttemptID(context.getTaskAttemptID());
        // Locals let the final fields be assigned exactly once after the try, whatever point the
        // try reached.
        IMvmPool pool = null;
        IMvm mvm = null;
        try {
            // Checked first, so a missing output folder fails before any engine is started.
            TaskUtils.throwIfOutputFolderDoesNotExist(context);
            pool = getMvmPool(fConfiguration);
            mvm = pool.getOrCreateMvm();
        } catch (final Exception e) {
            // Every failure in the try, including a missing folder, goes through one handler
            // together with the attempt id.
            TaskUtils.handleMatlabStartupException(e, fAttemptID);
        }
        fMvmPool = pool;
        fMvm = mvm;
    }

    /**
     * A file in the engine's private temporary folder for this attempt, for example
     * attempt_local1_0001_m_000000_0.map.
     */
    File exchangeFile(final String suffix) {
        // The Hadoop attempt id makes the name unique per attempt, and the suffix keeps map and
        // reduce files apart.
        return new File(fMvmPool.getPrivateTempFolder(fMvm), fContext.getTaskAttemptID() + "." + suffix);
    }

    /**
     * Calls the configure function with the job's output folder, the attempt and the shared
     * temporary folder, and then the task function with the arguments and the output folder.
     *
     * @throws MatlabFailureException if a function fails
     */
    void evaluate(final String function, final Object... args) throws InterruptedException {
        final String outputFolder = FileOutputFormat.getOutputPath(fContext).toString();
        // The configure function runs before every task function call with six arguments: output
        // folder, job id, task type text, task id, attempt id and shared temporary folder path.
        call(fConfiguration.getConfigureFunction(), outputFolder, fAttemptID.getJobID(),
                fAttemptID.getTaskType().toString(), fAttemptID.getTaskID(), fAttemptID.getAttemptID(),
                fMvmPool.getSharedTempFolder().getPath());
        // Appends the output folder as the last argument; for the mapper the function gets split
        // text, exchange file path and output folder.
        final Object[] withOutputFolder = Arrays.copyOf(args, args.length + 1);
        withOutputFolder[args.length] = outputFolder;
        call(function, withOutputFolder);
    }

    /** Gives the engine back to the pool. */
    void release() {
        fMvmPool.returnToPool(fMvm);
    }

    private void call(final String function, final Object... args) throws InterruptedException {
        try {
            // Blocks until the engine call ends; a failure inside the function arrives as
            // ExecutionException and is rethrown unchecked.
            fMvm.feval(function, args).get();
        } catch (final ExecutionException e) {
            throw MatlabFailureException.wrapException(e);
        }
    }

    /**
     * Synchronized on the class, so concurrent first tasks build only one pool; once it exists,
     * later configurations are ignored.
     */
    private static synchronized IMvmPool getMvmPool(final MatlabConfiguration configuration) throws Exception {
        if (sMvmPool == null) {
            // For example "-interpreter" or "-lxe".
            final String lxeFlag = "-" + configuration.getMatlabEngineMode().toString().toLowerCase();
            if (configuration.shouldReuseWorker()) {
                final WorkerPoolManagerParams params = new WorkerPoolManagerParams();
                params.setName("MatlabWorkerPool_" + System.getProperty("user.name"));
                params.setRequiredPctVersion(configuration.getClientVersionString());
                params.setLxeFlag(lxeFlag);
                // Falls back to the worker base folder when no log folder is configured.
                params.setLogFolder(configuration.getWorkerLogFolder() != null
                        ? configuration.getWorkerLogFolder() : configuration.getWorkerBaseFolder());
                params.setClusterMatlabRoot(configuration.getClusterMatlabRoot());
                params.setJavaOptions(configuration.getWorkerPoolManagerJavaOptions());
                params.setWorkerBaseFolder(configuration.getWorkerBaseFolder());
                params.setAdditionalEnvironment(configuration.getMhlmEnvironment().getAsEnvironmentMap());
                sMvmPool = new RemoteMvmPool(params);
            } else {
                // Here the log folder is passed as configured, even when it is null.
                sMvmPool = new MvmPool(configuration.getClientVersionString(), configuration.getMhlmEnvironment(),
                        lxeFlag, configuration.getWorkerLogFolder());
            }
        }
        return sMvmPool;
    }
}
