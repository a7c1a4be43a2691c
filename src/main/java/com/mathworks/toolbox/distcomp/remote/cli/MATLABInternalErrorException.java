/*
 * Wraps any throwable as an internal error whose message ID embeds the cause's own text, in plain
 * or localized form to match the method called.
 */
package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;

/**
 * A generic internal error with an embedded cause.
 */
public class MATLABInternalErrorException extends I18nInternalStateException {

    private final Throwable fCause;
    
	/**
	 * The cause must be non-null, since both message builders call it directly.
	 */
	MATLABInternalErrorException(Throwable cause) {
		fCause = cause;
	}

	@Override
    protected BaseMsgID getFilledMessage() {
    	return new remote.MATLABInternalError(fCause.getMessage());
    }	
	
	@Override
    protected BaseMsgID getFilledLocalizedMessage() {
    	return new remote.MATLABInternalError(fCause.getLocalizedMessage());
    }	
	
    
}
