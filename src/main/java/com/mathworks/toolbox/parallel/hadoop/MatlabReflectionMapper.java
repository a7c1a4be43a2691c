/*
 * Runs a Hadoop map task by creating a mapper class, named by a fixed string, through
 * ClasspathManager and handing it the whole task Context, so this class processes no records
 * itself. Any exception from creating or running that mapper is first written by ExceptionHandler
 * into the job's output folder and then rethrown.
 */
package com.mathworks.toolbox.parallel.hadoop;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.mapreduce.InputSplit;
import org.apache.hadoop.mapreduce.Mapper;

public final class MatlabReflectionMapper extends Mapper<Void, InputSplit, BytesWritable, BytesWritable> {
	
	private static final String MATLAB_MAPPER_CLASS     = "com.mathworks.toolbox.parallel.hadoop.link.MatlabMapper";
    
    @Override
    /**
     * {@inheritDoc}
     */
    public void run(Context theContext) throws IOException, InterruptedException {
        // Declare the MATLAB mapper
        final Mapper<Void, InputSplit, BytesWritable, BytesWritable> matlabMapper;
        
        try {
            // Instantiate the MATLAB mapper
            matlabMapper = instantiateMatlabMapper(theContext.getConfiguration());
            
            // Run the MATLAB mapper
            matlabMapper.run(theContext);
        } catch (Exception e) {
        	// Get the status folder from the MatlabOutputFormat
            String statusFolder = MatlabOutputFormat.getOutputPath(theContext).toString();
            
            // Record this exception in the status folder
            ExceptionHandler.recordException(e, theContext.getTaskAttemptID(), statusFolder, theContext.getConfiguration());
            
            // Rethrowing after recording keeps the task attempt failed in Hadoop; the try body
            // only throws IOException, InterruptedException or unchecked exceptions, so this
            // rethrow fits the declared throws clause.
            throw e;
        }
    }
    
    private Mapper<Void, InputSplit, BytesWritable, BytesWritable> instantiateMatlabMapper(Configuration theConfig) throws IOException {
	
	    // ClasspathManager is set up only when no instance exists yet, using the cluster MATLAB
	    // root from the job configuration.
	    if (!ClasspathManager.isInstantiated()) {
	        ClasspathManager.initialize(new MatlabConfiguration(theConfig).getClusterMatlabRoot(), ClasspathManager.discoverClusterArchitecture("glnxa64"));
	    }
	
	    try {
	        return ClasspathManager.get().create(MATLAB_MAPPER_CLASS, Mapper.class);
	    } catch (Exception e) {
	        throw new MatlabStartupFailureException("parallel:mapreduce:HadoopTaskCouldNotFindMatlab", e);
	    }
    }

    
}
