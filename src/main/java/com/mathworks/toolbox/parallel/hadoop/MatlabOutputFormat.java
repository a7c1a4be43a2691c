/*
 * Output format that accepts no records and only checks that an output path is configured. Unlike
 * the base FileOutputFormat check, it does not fail when that folder already exists.
 */
package com.mathworks.toolbox.parallel.hadoop;

import java.io.IOException;

import org.apache.hadoop.mapred.InvalidJobConfException;
import org.apache.hadoop.mapreduce.JobContext;
import org.apache.hadoop.mapreduce.RecordWriter;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;

/**
 * The MATLAB tasks write their results into the job's output folder themselves, so no records
 * reach this format. The output folder is also the status folder: the client makes it before the
 * job starts, so it must be named and may already exist.
 */
public class MatlabOutputFormat extends FileOutputFormat<Void, Void> {

    @Override
    public RecordWriter<Void, Void> getRecordWriter(TaskAttemptContext theContext) {
        // A writer that drops everything, since key and value types are Void.
        return new RecordWriter<Void, Void>() {
            @Override
            public void write(Void theKey, Void theValue) {
                // Nothing is written: the values are always null.
            }

            @Override
            public void close(TaskAttemptContext theContext) {
                // Nothing to close.
            }
        };
    }

    @Override
    public void checkOutputSpecs(JobContext theContext) throws IOException {
        // The base class would also reject a folder that exists; here only a missing path fails
        // job submission.
        if (getOutputPath(theContext) == null) {
            throw new InvalidJobConfException("Output directory not set.");
        }
    }
}
