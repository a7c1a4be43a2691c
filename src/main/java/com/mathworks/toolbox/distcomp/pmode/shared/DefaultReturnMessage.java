/*
 * Base return message storing the sequence number of the request it answers, so it can be matched
 * with that ObservableMessage's getSequenceNumber.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

public abstract class DefaultReturnMessage implements ReturnMessage {
	
	private static final long serialVersionUID = 4185226285244650925L;
	
	public final long fOriginalSequenceNumber;
	
	protected DefaultReturnMessage(long originalSequenceNumber) {
		fOriginalSequenceNumber = originalSequenceNumber;
	}
	
	@Override
	public long getOriginalSequenceNumber() {
		return fOriginalSequenceNumber;
	}
}
