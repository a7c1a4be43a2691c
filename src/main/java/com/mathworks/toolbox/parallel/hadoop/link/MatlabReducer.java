/*
 * Reducer that writes every key/value pair of the task, in the order the framework groups and
 * sorts them, into one exchange file as alternating BytesWritable records. It then evaluates the
 * reducer function on that file and deletes it, giving the engine back in finally.
 */
package com.mathworks.toolbox.parallel.hadoop.link;

import com.mathworks.toolbox.parallel.hadoop.MatlabConfiguration;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.mapreduce.Reducer;

/**
 * Reduces in MATLAB. The task's intermediate pairs, sorted by key, go to the exchange file; the
 * reducer function reads them there and writes its results into the job's output folder.
 */
public final class MatlabReducer extends Reducer<BytesWritable, BytesWritable, Void, Void> {

    @Override
    public void run(Context theContext) throws IOException, InterruptedException {
        final MatlabTask task = new MatlabTask(theContext);
        try {
            final File input = task.exchangeFile("reduce");
            try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(input)))) {
                while (theContext.nextKey()) {
                    for (BytesWritable value : theContext.getValues()) {
                        // The key is written again before each value, so the file keeps the same
                        // key/value layout the mapper reads; a key with three values appears three
                        // times.
                        theContext.getCurrentKey().write(out);
                        value.write(out);
                    }
                }
            }
            // Runs after the stream is closed and flushed, so the function sees every written
            // pair.
            task.evaluate(new MatlabConfiguration(theContext.getConfiguration()).getReducerFunction(), input.getPath());
            input.delete();
        } finally {
            task.release();
        }
    }
}
