/*
 * Static helpers used by task code when starting up and when reporting failures. Hadoop task
 * attempt ids are converted into HadoopTaskAttemptID. Failures are normalized into
 * MatlabStartupFailureException, which in turn reads the MDCE_DEBUG switch here to decide whether
 * to keep stack traces. The environment and system properties are read on every call, with nothing
 * cached. The private constructor keeps the class from being instantiated.
 */
package com.mathworks.toolbox.parallel.hadoop;

import com.mathworks.toolbox.parallel.mapreduce.HadoopTaskAttemptID;

import java.io.IOException;

import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.hadoop.mapreduce.TaskAttemptID;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;

public final class TaskUtils {
	
    private static final String MDCE_DEBUG_ENVIRONMENT_VARIABLE = "MDCE_DEBUG";
    private static final String MDCE_DEBUG_TRUE_VALUE           = "true";

    /**
     * Copies the job number, task number and attempt number from the Hadoop id; any attempt that
     * is not a map is labelled REDUCE.
     */
    public static HadoopTaskAttemptID convertTaskAttemptID(TaskAttemptID theTaskAttemptID) {
        return new HadoopTaskAttemptID(
            theTaskAttemptID.getJobID().getId(),
            theTaskAttemptID.isMap() ? HadoopTaskAttemptID.TaskType.MAP : HadoopTaskAttemptID.TaskType.REDUCE,
            theTaskAttemptID.getTaskID().getId(),
            theTaskAttemptID.getId()
        );
    }
    
    /**
     * Given an exception, and the task's ID, create an appropriate MatlabStartupFailureException and throw it.
     *
     */
    public static void handleMatlabStartupException(Exception theException, HadoopTaskAttemptID theTaskAttemptID) throws MatlabStartupFailureException {
        // If handed a MatlabStartupFailureException, just use it
        // If handed another flavor of exception, transform it into a MatlabStartupFailureException with default identifier
        final MatlabStartupFailureException matlabStartupFailureException =
            (theException instanceof MatlabStartupFailureException)
            ? (MatlabStartupFailureException)theException
            : new MatlabStartupFailureException(
                            "parallel:mapreduce:HadoopTaskOtherFailure",
                            theException,
                            Integer.toString(theTaskAttemptID.getJobID()));

        // Throw the new exception
        throw matlabStartupFailureException;
    }

    /**
     * Exact, case-sensitive match: MDCE_DEBUG=true enables it, while TRUE, 1 or an unset variable
     * do not.
     */
    public static boolean isMdceDebug() {
        final String mdceDebugEnvVarValue = System.getenv(MDCE_DEBUG_ENVIRONMENT_VARIABLE);
        return (mdceDebugEnvVarValue != null && mdceDebugEnvVarValue.equals(MDCE_DEBUG_TRUE_VALUE));
    }
    
    public static boolean isWindowsPlatform() {
        String osName = System.getProperty("os.name");
        // Prefix match on os.name, so any Windows version counts.
        return osName.startsWith("Windows");
    }

    /**
     * Fails with a MatlabStartupFailureException unless the configured output path both exists and
     * is a directory; a plain file at that path fails too.
     */
    public static void throwIfOutputFolderDoesNotExist(TaskAttemptContext theContext) throws IOException {
        Path statusFolder = FileOutputFormat.getOutputPath(theContext);
        // The file system is chosen from the path itself, so the check runs on whichever file
        // system the output path names.
        FileSystem fs = statusFolder.getFileSystem(theContext.getConfiguration());

        if (fs.exists(statusFolder) && fs.isDirectory(statusFolder)) {
            // good
            return;
        }
        // otherwise, bad
        throw new MatlabStartupFailureException("parallel:mapreduce:InvalidHadoopOutputFolder");
    }

	// Hidden Constructor
	private TaskUtils() {}
}
