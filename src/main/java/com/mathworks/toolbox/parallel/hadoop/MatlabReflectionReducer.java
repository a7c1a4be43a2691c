/*
 * Runs a Hadoop reduce task the same way as the map side: a reducer class named by a fixed string
 * is created through ClasspathManager and given the whole task Context. Failures from creation or
 * the run are written into the job's output folder by ExceptionHandler and then rethrown.
 */
package com.mathworks.toolbox.parallel.hadoop;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.mapreduce.Reducer;

public final class MatlabReflectionReducer extends Reducer<BytesWritable, BytesWritable, Void, Void> {
	
    private static final String MATLAB_REDUCER_CLASS    = "com.mathworks.toolbox.parallel.hadoop.link.MatlabReducer";
    
    @Override
    /**
     * {@inheritDoc}
     */
    public void run(Context theContext) throws IOException, InterruptedException {
        // Declare the MATLAB reducer
        final Reducer<BytesWritable, BytesWritable, Void, Void> matlabReducer;
        
        try {
            // Instantiate the MATLAB reducer
            matlabReducer = instantiateMatlabReducer(theContext.getConfiguration());
            
            // Run the MATLAB reducer
            matlabReducer.run(theContext);
        } catch (Exception e) {
        	// Get the status folder from the MatlabOutputFormat
            String statusFolder = MatlabOutputFormat.getOutputPath(theContext).toString();
            
            // Record this exception in the status folder
            ExceptionHandler.recordException(e, theContext.getTaskAttemptID(), statusFolder, theContext.getConfiguration());
            
            // Rethrown after recording so the reduce attempt still fails.
            throw e;
        }
    }
    
    private Reducer<BytesWritable, BytesWritable, Void, Void> instantiateMatlabReducer(Configuration theConfig) throws IOException {
	
	    if (!ClasspathManager.isInstantiated()) {
	        ClasspathManager.initialize(new MatlabConfiguration(theConfig).getClusterMatlabRoot(), ClasspathManager.discoverClusterArchitecture("glnxa64"));
	    }
	
	    try {
	        // Any failure from create becomes a MatlabStartupFailureException with a fixed message
	        // id and the original as cause, which run then records.
	        return ClasspathManager.get().create(MATLAB_REDUCER_CLASS, Reducer.class);
	    } catch (Exception e) {
	        throw new MatlabStartupFailureException("parallel:mapreduce:HadoopTaskCouldNotFindMatlab", e);
	    }
    }
}
