/*
 * Hadoop mapper that hands each split to an engine function instead of mapping records in Java.
 * run takes one engine per task. For every split it passes the split text and an exchange file
 * path to the mapper function, streams the pairs left in that file into the context, and deletes
 * the file. The engine is given back even when a step fails.
 */
package com.mathworks.toolbox.parallel.hadoop.link;

import com.mathworks.toolbox.parallel.hadoop.MatlabConfiguration;
import com.mathworks.toolbox.parallel.mapreduce.InputFileSplit;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.mapreduce.InputSplit;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.lib.input.FileSplit;

/**
 * Maps input splits in MATLAB. The mapper function gets the split as "path:start-length" and the
 * exchange file, and writes its intermediate pairs there; they go on to the reducers.
 */
public final class MatlabMapper extends Mapper<Void, InputSplit, BytesWritable, BytesWritable> {

    @Override
    public void run(Context theContext) throws IOException, InterruptedException {
        // Built outside the try, so release runs only once the constructor has returned.
        final MatlabTask task = new MatlabTask(theContext);
        try {
            final String mapperFunction = new MatlabConfiguration(theContext.getConfiguration()).getMapperFunction();
            while (theContext.nextKeyValue()) {
                // The values must be FileSplits; any other InputSplit type makes this cast throw
                // ClassCastException.
                final FileSplit split = (FileSplit) theContext.getCurrentValue();
                // Every split of this attempt gets the same file name, which is why each file is
                // read and deleted before the next split reuses it.
                final File output = task.exchangeFile("map");
                task.evaluate(mapperFunction,
                        new InputFileSplit(split.getPath().toString(), split.getStart(), split.getLength()).toString(),
                        output.getPath());
                writeIntermediatePairs(output, theContext);
                output.delete();
            }
        } finally {
            task.release();
        }
    }

    /**
     * A missing file holds no pairs.
     */
    private static void writeIntermediatePairs(File file, Context theContext) throws IOException, InterruptedException {
        // A function that emitted nothing may leave no file, which counts as zero pairs.
        if (!file.exists()) {
            return;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            while (true) {
                final BytesWritable key = new BytesWritable();
                try {
                    // End of file before a key is the normal end; end of file while reading a
                    // value propagates as an error.
                    key.readFields(in);
                } catch (EOFException end) {
                    return;
                }
                final BytesWritable value = new BytesWritable();
                value.readFields(in);
                theContext.write(key, value);
            }
        }
    }
}
