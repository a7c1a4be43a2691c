/*
 * Writes the message lines of a startup failure into one error file per task attempt under the
 * job's output folder; every other exception type is ignored. recordException builds the messages
 * from the attempt's identity, and writeErrorFile places them at
 * outputFolder/.matlaberror/<attempt>.err on whichever Hadoop file system the output path names.
 * Failures while writing are swallowed, so reporting one failure never raises another.
 */
package com.mathworks.toolbox.parallel.hadoop;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.mapreduce.TaskAttemptID;

/**
 * This class writes exception messages in form of error file into the output folder of a job in failure path.
 */
public final class ExceptionHandler {

    private static final String ERROR_FOLDER_NAME = ".matlaberror";

    public static void recordException(final Exception e,
                                       final TaskAttemptID attempt,
                                       final String outputFolder,
                                       final Configuration configuration) {
        if (!(e instanceof MatlabStartupFailureException)) {
            // No-op as we are interested in MATLAB startup failures only.
            return;
        }
        final MatlabStartupFailureException mde = (MatlabStartupFailureException) e;
        // The attempt id is shifted by one so that the first attempt (id 0) reads "1"; the task
        // type and the task's own id follow. For example, attempt id 2 of map task 7 passes "3",
        // "MAP", "7".
        writeErrorFile(mde.getMessageInputs(Integer.toString(attempt.getId() + 1), attempt.isMap() ? "MAP" : "REDUCE",
                Integer.toString(attempt.getTaskID().getId())), attempt, outputFolder, configuration);
    }

    private static void writeErrorFile(final List<String> messages,
                                       final TaskAttemptID attempt,
                                       final String outputFolder,
                                       final Configuration configuration) {
        try {
            final Path outputPath = new Path(new Path(outputFolder), ERROR_FOLDER_NAME);
            // The file is named from the attempt's string form, so retries of the same task write
            // separate files instead of overwriting one another.
            final Path fileToWrite = new Path(outputPath, attempt + ".err");
            final FileSystem fs = FileSystem.get(outputPath.toUri(), configuration);
            // Creates the folder if it is missing, before create opens the file inside it.
            fs.mkdirs(outputPath);
            try (Writer errorWriter = new OutputStreamWriter(fs.create(fileToWrite))) {
                for (final String message : messages) {
                    errorWriter.write(message + "\n");
                }
            }
        } catch (final Exception ex) {
            // Ignore failures to write the error file.
        }
    }

    private ExceptionHandler() {
        // Not instantiable.
    }
}
