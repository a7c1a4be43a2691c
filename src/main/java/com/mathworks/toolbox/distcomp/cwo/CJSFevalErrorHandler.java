/*
 * Sends MATLAB feval error messages to the package logger at DistcompLevel.ONE. It is Serializable
 * so it can travel inside serialized feval parameters.
 */
package com.mathworks.toolbox.distcomp.cwo;

import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.Serializable;

/**
 * <p>An <code>FevalErrorHandler</code> that logs the error message.</p>
 */
public class CJSFevalErrorHandler implements FevalErrorHandler, Serializable {
	
	private static final long serialVersionUID = 3168362507093979884L;

	public void handleError(String message) {
		Log.LOGGER.log(DistcompLevel.ONE, message);		
	}

}
