package com.mathworks.toolbox.distcomp.cwo;

import com.mathworks.mvm.exec.FutureResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.toolbox.distcomp.util.ArraySerializer;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p>Gateway class to manage interfacing to MATLAB's <code>H.feval</code> method.</p>
 * 
 */
public class FevalGateway {
    
    /**
     * <p>Hidden constructor.</p>
     */
    private FevalGateway() {
    }
    
    /**
     * <p>Evaluate <code>H.feval</code> after parsing the parameters out of a <code>byte[]</code>.</p>
     * <p>The order should be:</p>
     * <ul>
     * <li>- F-eval command</li>
     * <li>- <code>FevalError</code> handler</li>
     * <li>- Arguments for the task</li>
     * </ul>
     * 
     * @param serializedParams parameter specification
     * @throws Exception if the parameters cannot be deserialized
     */
    public static void feval(final byte[] serializedParams) throws Exception {
        // The array must be [function name, FevalErrorHandler, args...]. Anything other than an
        // Object[] throws ClassCastException here.
        final Object[] allParams = (Object[]) ArraySerializer.deserialize(serializedParams);
        // A LinkedList is used because the next line removes twice from the head; the fixed-size
        // Arrays.asList view would reject remove.
        final List<Object> linkedParams = createLinkedList(allParams);
        // The remove order must match the serialized order. Wrong element types fail here, before
        // any thread is started.
        feval((String) linkedParams.remove(0), (FevalErrorHandler) linkedParams.remove(0),
            linkedParams);
    }
    
    /**
     * <p>Run the specified function and parameters in a new thread.</p>
     * 
     * @param functionToExecute the function to evaluate
     * @param errorHandler an error handler to deal with the errors thrown by the function if there
     * are any
     * @param arguments all the arguments to pass to MATLAB
     */
    public static void feval(final String functionToExecute, final FevalErrorHandler errorHandler,
        final List<Object> arguments) {
        final WriterStack mvmOut = new WriterStack();
        // Pushing over the NullWriter base sends MATLAB output to System.out, encoded with the
        // platform default charset.
        mvmOut.pushWriter(new OutputStreamWriter(System.out, Charset.defaultCharset()));
        // The writer becomes the first MATLAB argument. The caller's list is modified in place, so
        // it must support add.
        arguments.add(0, mvmOut);
        
        // No outputs are requested; the function's return values are discarded.
        final int numOutputs = 0;
        // The same writer receives both the output stream and the error stream.
        final MatlabFevalRequest fevalRequest = new MatlabFevalRequest(functionToExecute,
            numOutputs, mvmOut, mvmOut, arguments.toArray());
        // Each call gets a new single-thread executor. It uses daemon threads, so a pending
        // evaluation does not keep the JVM alive.
        final ExecutorService executorService = Executors.newSingleThreadExecutor(NamedThreadFactory
                .createDaemonThreadFactory(FevalGateway.class.getSimpleName() + " executorService-",
                    Log.LOGGER));
        executorService.execute(new FevalRunner(fevalRequest, functionToExecute, errorHandler));
        // shutdown still lets the queued task run, after which the thread ends. This method
        // returns without waiting for the result.
        executorService.shutdown();
    }

    /**
     * <p>Submit the f-eval request to the mvm.
     *
     */
    private static class FevalRunner implements Runnable {

    	/**
    	 * function name to execute
    	 */
    	private String fFunction;
    	
    	/**
    	 * This class will handle any error caused
    	 */
    	private FevalErrorHandler fFevalErrorHandler;
    	
    	/**
    	 * Information forming the f-eval request
    	 */
    	private MatlabFevalRequest fMatlabFevalRequest;
    	
        /**
         * @param fevalRequest the request to submit
         * @param functionToExecute the name of the function being evaluated
         * @param errorHandler the handler for any errors
         */
        public FevalRunner(final MatlabFevalRequest fevalRequest, final String functionToExecute,
                                        final FevalErrorHandler errorHandler) {
        	super();
        	fFunction = functionToExecute;
        	fFevalErrorHandler = errorHandler;
        	fMatlabFevalRequest = fevalRequest;
        }
        
        public void run() {
            Log.LOGGER.log(DistcompLevel.TWO, "FevalGateway: Calling " + fFunction);
            final FutureResult futureFeval = MatlabRefStore.getMVMRef().getExecutor().submit(fMatlabFevalRequest);
            try {
                // This blocks the worker thread until MATLAB finishes; the result value is
                // ignored.
                futureFeval.get();
            } catch (final MvmExecutionException e) {
            	handleMvmExecutionException(e, fFevalErrorHandler);
            } catch (final Throwable t) {
                // Any other Throwable is reported to the handler with only its message.
                Log.LOGGER.log(DistcompLevel.ONE, "Error submitting fevalRequest: ", t);
                fFevalErrorHandler.handleError("Error submitting fevalRequest: " + t.getMessage());
            }
        }
        
        private void handleMvmExecutionException(final MvmExecutionException e,
            			final FevalErrorHandler errorHandler) {
        	
            String errorMessage = "Error submitting fevalRequest: ";
            // A cause from inside MATLAB takes precedence. If both are present, only getCause is
            // reported.
            if (e.getCause() != null) {
                Log
                    .LOGGER
                    .log(DistcompLevel.ONE, "Error submitting fevalRequest (cause inside MATLAB): ",
                        e.getCause());
                errorMessage += e.getCause().getMessage() + System.getProperty("line.separator");
            } else if (e.getMvmCause() != null) {
                Log.LOGGER.log(DistcompLevel.ONE,
                    "Error submitting fevalRequest (cause outside MATLAB): "
                            + e.getMvmCause().getMessage());
                errorMessage += e.getMvmCause().getMessage() + System.getProperty("line.separator");
                // Each frame is logged and appended to the message on its own line, using the
                // platform line separator.
                for (Object element : e.getMvmCause().getStackTrace()) {
                	final StackTraceElement traceElement = (StackTraceElement) element;
                    Log.LOGGER.log(DistcompLevel.ONE, "Stack trace: " + traceElement.toString());
                    errorMessage += traceElement.toString() + System.getProperty("line.separator");
                }
            }
            
            // The handler is called exactly once per failure. If neither cause is set, the message
            // is just the prefix.
            errorHandler.handleError(errorMessage);
        }
    }
    
    /**
     * <p>Construct a <code>LinkedList</code> from an array.</p>
     * 
     * @param <T> the nature of the array elements
     * @param array the array from which to construct the list
     * 
     * @return a <code>LinkedList</code> containing all the elements from the array in the same order
     */
    private static <T> List<T> createLinkedList(final T[] array) {
        // This copies the elements into a LinkedList so the result supports removal.
        final List<T> returnValue = new LinkedList<T>(Arrays.asList(array));
        return returnValue;
    }
    
}
