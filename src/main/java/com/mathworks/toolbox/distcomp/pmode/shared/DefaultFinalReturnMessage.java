/*
 * Base for return messages marked as FinalReturnMessage, tied to their request through the
 * original sequence number.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

public abstract class DefaultFinalReturnMessage extends DefaultReturnMessage implements FinalReturnMessage {
	
	private static final long serialVersionUID = -4783724380248094158L;
	
	protected DefaultFinalReturnMessage(long originalSequenceNumber) {
		super(originalSequenceNumber);
	}

}
