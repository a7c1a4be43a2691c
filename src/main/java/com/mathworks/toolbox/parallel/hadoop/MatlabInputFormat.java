package com.mathworks.toolbox.parallel.hadoop;

import java.io.IOException;
import java.util.List;

import org.apache.hadoop.fs.Path;
import org.apache.hadoop.mapreduce.InputFormat;
import org.apache.hadoop.mapreduce.InputSplit;
import org.apache.hadoop.mapreduce.JobContext;
import org.apache.hadoop.mapreduce.RecordReader;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;

/**
 * Records are whole input splits: each split is delivered to the map task as one value with a null
 * key, and the data is never parsed here.
 */
public class MatlabInputFormat extends InputFormat<Void, InputSplit> {
	
    @Override
	public RecordReader<Void, InputSplit> createRecordReader(InputSplit theSplit, TaskAttemptContext theContext) {
        return new InputSplitRecordReader();
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public List<InputSplit> getSplits(JobContext theContext) throws IOException, InterruptedException {
        final MatlabConfiguration matlabConfig = new MatlabConfiguration(theContext.getConfiguration());

        // Only FILE and FULLFILE are handled; any other split type fails split computation with
        // IllegalStateException.
        switch (matlabConfig.getInputSplitType()) {
        case FILE:
            return getFileSplits(matlabConfig, theContext, true);

        // FULLFILE keeps every file as a single split, while FILE lets FileInputFormat cut files
        // at its usual split boundaries.
        case FULLFILE:
            return getFileSplits(matlabConfig, theContext, false);

        default:
            throw new IllegalStateException();
        }
    }

    private List<InputSplit> getFileSplits(
        MatlabConfiguration theMatlabConfig,
        JobContext theContext, final boolean allowSplitting) throws IOException, InterruptedException {
        // This anonymous FileInputFormat is used only to compute splits, so its record reader is
        // never asked for and may return null.
        return new FileInputFormat<Void, Void>() {
			@Override
			protected boolean isSplitable(JobContext theContext, Path theFile) {
			    return allowSplitting;
			}

			@Override
			public RecordReader<Void, Void> createRecordReader(InputSplit theSplit, TaskAttemptContext theContext) {
				return null;
			}
        }.getSplits(theContext);
    }

    /**
     * This class turns an InputSplit into a single key-value pair.
     * SPECIAL CASES:
     *   1) If the input is null, this record reader outputs no
     *      key-value pairs.
     *   2) The key is always null and the value is the input split itself.
     */
    public static class InputSplitRecordReader extends RecordReader<Void, InputSplit> {
        private boolean fHasNextBeenCalled = false;
        private InputSplit fInputSplit = null;

        /**
         * {@inheritDoc}
         */
        @Override
		public void close() throws IOException {
            fInputSplit = null;
        }

        /**
         * The key is always null
         * {@inheritDoc}
         */
        @Override
		public Void getCurrentKey() {
            return null;
        }

        /**
         * The value is the input split itself once nextKeyValue has been called
         * {@inheritDoc}
         */
        @Override
		public InputSplit getCurrentValue() {
            return fHasNextBeenCalled ? fInputSplit : null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
		public float getProgress() throws IOException, InterruptedException {
            // Progress is 0 until the single record has been handed out, then 1; a null split
            // reports 1 from the start.
            return (fHasNextBeenCalled) ? 1 : 0;
        }

        /**
         * {@inheritDoc}
         */
        @Override
		public void initialize(InputSplit theSplit, TaskAttemptContext theContext) {
            // A null input split is treated as already consumed, so no
            // record will be produced for it
            fHasNextBeenCalled = (theSplit == null);
            fInputSplit = theSplit;
        }

        /**
         * {@inheritDoc}
         */
        @Override
		public boolean nextKeyValue() {
            // The first call yields the input split as the only record; any
            // later call clears the input split and reports no more records.
            boolean nextPairExists = !fHasNextBeenCalled;
            // After the first call the split reference is dropped, so getCurrentValue returns null
            // once the record has been used up.
            fInputSplit = fHasNextBeenCalled ? null : fInputSplit;
            fHasNextBeenCalled = true;
            return nextPairExists;
        }
    }
}
