package com.mathworks.toolbox.distcomp.cwo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>Provides a method to call a particular evaluation function in MATLAB and
 * allow access to to it from within java.</p>
 */
public final class DistcompEvaluateFileTask {
	
	private static final String FUNCTION_TO_CALL = "distcomp_evaluate_filetask_core";
	private final String fFunctionToCall;
	
	public DistcompEvaluateFileTask() {
		fFunctionToCall = FUNCTION_TO_CALL;
	}
	
	public DistcompEvaluateFileTask(final String functionToCall) {
		fFunctionToCall = functionToCall;
	}
	
	public void evaluate(final boolean pathToAddToTop, final Object[] inputArgs) throws Exception {
		final CJSFevalErrorHandler fevalErrorHandler = new CJSFevalErrorHandler();
		List<Object> allArgs;
		// A null or empty inputArgs yields a list holding only the flag.
		if (inputArgs != null && inputArgs.length > 0) {
			// The array is copied into an ArrayList because the Arrays.asList view is fixed-size,
			// and both the add below and FevalGateway's insert at index 0 would fail on it.
			allArgs = new ArrayList<Object>(Arrays.asList(inputArgs));
		} else {
			allArgs = new ArrayList<Object>();
		}
		// The flag goes first. After FevalGateway inserts its writer, the function receives
		// (writer, flag, inputArgs...).
		allArgs.add(0, Boolean.valueOf(pathToAddToTop));
		// This returns once the task is queued. Failures inside MATLAB reach the error handler,
		// not this method's throws clause.
		FevalGateway.feval(fFunctionToCall, fevalErrorHandler, allArgs);
	}
}
