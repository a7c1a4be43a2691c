/*
 * Command-line entry point that configures and submits a map-reduce job, then watches it from a
 * background thread while checking that the parent process is still alive. main reads the job
 * arguments one per line from a file and hands them, with a status file path, to ToolRunner, which
 * calls run. run sets the mapper, reducer, formats and paths, submits through a single-thread
 * executor, and polls the returned future once a second, while the worker thread rewrites the
 * status file with progress on every poll. If the parent process dies first, or the JVM shuts
 * down, cancelJob interrupts the worker, which kills the job before exiting.
 */
package com.mathworks.toolbox.parallel.hadoop;

import com.mathworks.toolbox.distcomp.nativedmatlab.ProcessManipulation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.impl.Log4JLogger;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.conf.Configured;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.JobID;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.hadoop.util.Tool;
import org.apache.hadoop.util.ToolRunner;
import org.apache.log4j.Level;

public final class JobLaunchTool extends Configured implements Tool {

    /**
     * Runs exactly one task, the submit-and-poll loop; cancelJob and the shutdown hook both rely
     * on its termination state to tell whether the job is still being watched.
     */
    private final ExecutorService fExecutorService = Executors.newSingleThreadExecutor();

    private static final int POLL_INTERVAL_IN_MILLISECONDS = 1000;

    /**
     * Rewritten in full on each poll, so it holds only the latest progress.
     */
    private final File fOutputStatusFile;

    public JobLaunchTool(final File outputStatusFile) {
        fOutputStatusFile = outputStatusFile;
    }

    @Override
    public int run(final String[] args) throws Exception {
        // Update library path to point to the local MATLAB bin folder.
        ensureLibraryPathContainsLocalMatlab();

        // Create job.
        final Job job = Job.getInstance(getConf());

        job.setJarByClass(JobLaunchTool.class);
        // Both the older and newer property names are set to -1, so task JVMs may be reused for
        // any number of tasks under either Hadoop line.
        job.getConfiguration().setInt("mapred.job.reuse.jvm.num.tasks", -1);
        job.getConfiguration().setInt("mapreduce.job.jvm.numtasks", -1);

        // Classes that are used for mapping and reducing
        job.setMapperClass(MatlabReflectionMapper.class);
        job.setReducerClass(MatlabReflectionReducer.class);

        job.setInputFormatClass(MatlabInputFormat.class);
        job.setOutputFormatClass(MatlabOutputFormat.class);

        job.setMapOutputKeyClass(BytesWritable.class);
        job.setMapOutputValueClass(BytesWritable.class);

        job.setOutputKeyClass(Void.class);
        job.setOutputValueClass(Void.class);

        // Name of the job
        ensureJobNameExists(job);

        // Input directories
        final int last = args.length - 1;
        for (int i = 0; i < last; i++) {
            FileInputFormat.addInputPath(job, new Path(new URI(args[i])));
        }

        // Output directory
        FileOutputFormat.setOutputPath(job, new Path(new URI(args[last])));

        // Monitor parent MATLAB process and kill jobs if it dies unexpectedly.
        final ProcessManipulation utilities = new ProcessManipulation();

        // Start the job
        final Future<Void> jobFuture = submitJob(job);
        // Registered after submission, so an abrupt JVM exit still interrupts the watcher, which
        // then kills the job.
        addJobCancelShutdownHook();

        // Read from the job configuration; it is 0 when unset.
        final int parentMatlabPid = new MatlabConfiguration(getConf()).getParentMatlabPid();

        // Each pass waits up to one second on the future. A timeout loops back to re-check the
        // parent, completion breaks out, and a failed job returns 1 at once, because the worker
        // has already written the failure to the status file.
        while (utilities.isPIDAlive(parentMatlabPid)) {

            try {
                jobFuture.get(POLL_INTERVAL_IN_MILLISECONDS, TimeUnit.MILLISECONDS);
                // Job completed.
                break;
            } catch (final TimeoutException te) {
                // Ignore timeout and try again.
                continue;
            } catch (final ExecutionException ee) {
                return 1;
            }
        }
        // The loop also ends when the parent is no longer alive, and in that case the job may
        // still be running.
        if (!job.isComplete()) {
            // Parent MATLAB died before the job completed.
            cancelJob();
        }
        // Exit code 0 only when the job reports success.
        return job.isSuccessful() ? 0 : 1;
    }

    /**
     * The submitted task owns the whole job lifecycle on the executor's thread, and the future
     * completes when the job finishes. shutdown only blocks new tasks; this one keeps running.
     */
    private Future<Void> submitJob(final Job job) {
        final Future<Void> jobFuture = fExecutorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    job.submit();
                    while (!job.isComplete()) {
                        Thread.sleep(POLL_INTERVAL_IN_MILLISECONDS);
                        // A null exception makes the status file's last line empty.
                        writeStatus(job.getJobID(), job.mapProgress(), job.reduceProgress(), null);
                    }
                    return null;
                } catch (final InterruptedException ie) {
                    if (!job.isComplete()) {
                        // Cancel actively.
                        job.killJob();
                    }
                    throw ie;
                } catch (final Exception e) {
                    // Progress is written as zero alongside the failure's message.
                    writeStatus(job.getJobID(), 0, 0, e);
                    throw e;
                }
            }
        });
        fExecutorService.shutdown();
        return jobFuture;
    }

    /**
     * Writes four lines: "JobId:" followed by the numeric id, or nothing while the id is null; map
     * progress; reduce progress; then the exception message or an empty string. For example, job
     * 12 at half map progress gives "JobId:12", "MapProgress:0.5", "ReduceProgress:0.0".
     */
    private void writeStatus(final JobID jobID,
                             final double mapPf,
                             final double reducePf,
                             final Exception exception) {
        try {
            try (FileWriter status = new FileWriter(fOutputStatusFile)) {
                final String jobId;
                if (jobID != null) {
                    jobId = "" + jobID.getId();
                } else {
                    jobId = "";
                }
                status.write("JobId:" + jobId + "\n");
                status.write("MapProgress:" + mapPf + "\n");
                status.write("ReduceProgress:" + reducePf + "\n");
                status.write(exception != null ? exception.getMessage() : "");
            }
        } catch (final Exception ex) {
            // Ignore failures to write the status file.
        }
    }

    /**
     * Interrupts the watcher thread, then blocks one second at a time until it has exited, which
     * includes the killJob call it makes when interrupted.
     */
    private void cancelJob() throws InterruptedException {
        fExecutorService.shutdownNow();
        while (!fExecutorService.awaitTermination(POLL_INTERVAL_IN_MILLISECONDS, TimeUnit.MILLISECONDS)) {
            // wait until cancellation is complete.
        }
    }

    private void addJobCancelShutdownHook() {
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                // After a normal finish the executor has already terminated, since shutdown was
                // called and its only task is done, so the hook does nothing.
                if (!fExecutorService.isTerminated()) {
                    try {
                        cancelJob();
                    } catch (final InterruptedException e) {
                        // Initiated shutdown, ignore the exception.
                    }
                }
            }
        });
    }

    /**
     * Only an empty name is replaced, so a name already set in the configuration is kept.
     */
    private void ensureJobNameExists(final Job job) {
        if ("".equals(job.getJobName())) {
            final String defaultJobName = new MatlabConfiguration(getConf()).getDefaultJobName();
            job.setJobName(defaultJobName);
        }
    }

    private void ensureLibraryPathContainsLocalMatlab() {
        // For Hadoop 1 or on Windows, append the local MATLAB bin folder to the native
        // library path of this JVM and force the class loader to re-read it.
        final MatlabConfiguration matlabConfiguration = new MatlabConfiguration(getConf());
        // Acts only when the configured version is "1" or the platform is Windows. The bin folder
        // is appended with the platform separator: e.g. "/usr/lib" becomes "/usr/lib:<bin folder>"
        // on Unix, and an unset or empty path becomes the folder alone.
        if (matlabConfiguration.getHadoopVersion().equals("1") || TaskUtils.isWindowsPlatform()) {
            final String originalJavaLibPath = System.getProperty("java.library.path");
            final String newJavaLibPath;
            if (originalJavaLibPath != null && !originalJavaLibPath.isEmpty()) {
                newJavaLibPath = originalJavaLibPath + File.pathSeparator
                        + matlabConfiguration.getParentMatlabBinFolder();
            } else {
                newJavaLibPath = matlabConfiguration.getParentMatlabBinFolder();
            }

            try {
                System.setProperty("java.library.path", newJavaLibPath);
                // Clearing the class loader's cached sys_paths makes the next native library load
                // re-read java.library.path; without this step the new property value has no
                // effect. Any reflection failure is ignored and leaves the path as it was.
                Field fieldSysPath = ClassLoader.class.getDeclaredField("sys_paths");
                fieldSysPath.setAccessible(true);
                fieldSysPath.set(System.class.getClassLoader(), null);
                fieldSysPath.setAccessible(false);
            }

            catch (final Exception e) {
                // Ignore failures to update the library path.
            }
        }
    }

    public static void main(final String[] args) throws Exception {
        // Deprecation warnings from Configuration are silenced unless debug mode is on.
        if (!TaskUtils.isMdceDebug()) {
            disableConfigurationDeprecationMessages();
        }
        // Expects exactly two arguments: a file of job arguments, one per line, and the path of
        // the status file.
        if (args.length != 2) {
            throw new IllegalArgumentException();
        }

        final File serializedArgFile = new File(args[0]);
        List<String> serializedArgs = new ArrayList<String>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(serializedArgFile)))) {
            for (String arg = reader.readLine(); arg != null; arg = reader.readLine()) {
                serializedArgs.add(arg);
            }
        }

        final File statusFile = new File(args[1]);
        // The value returned by run becomes the process exit code.
        System.exit(ToolRunner
                .run(new JobLaunchTool(statusFile), serializedArgs.toArray(new String[serializedArgs.size()])));
    }

    /**
     * Acts only when the Configuration logger is backed by Log4J, raising its level to ERROR so
     * that warnings are dropped.
     */
    private static void disableConfigurationDeprecationMessages() {
        try {
            final Log configurationLog = LogFactory.getLog(Configuration.class);
            if (configurationLog instanceof Log4JLogger) {
                Log4JLogger logger = (Log4JLogger) configurationLog;
                logger.getLogger().setLevel(Level.ERROR);
            }
        } catch (final Exception e) {
            // Ignore exceptions.
        }
    }
}
