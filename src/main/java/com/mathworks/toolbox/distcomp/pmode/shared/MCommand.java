/*
 * Base for request commands. Each one takes a unique sequence number from the shared generator
 * when it is built. It records its source instance a single time, and null means the command has
 * not been sent yet.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

public abstract class MCommand implements ObservableMessage {
	private static final Instance HAS_NOT_BEEN_SENT = null;
	
	private static final long serialVersionUID = 4673257152809643699L;
	
	private final long fSequenceNumber;
	private Instance fSource = HAS_NOT_BEEN_SENT;
	
	protected MCommand() {
		fSequenceNumber = SequenceGenerator.nextID();
	}
	
	@Override
	public final long getSequenceNumber() {
		return fSequenceNumber;
	}
	
	public Instance getSourceProcess() {
		return fSource;
	}
	
	public void setSourceProcess(Instance source) {
		// The check runs only with assertions enabled; without them a second call overwrites the
		// source.
		assert this.fSource == HAS_NOT_BEEN_SENT: "Source rank can only be set once";
		this.fSource = source;
	}

	@Override
	public String toString() {
		
		StringBuilder builder = new StringBuilder();
		builder.append(getClass().getName());
		builder.append("[");
		builder.append("fSourceProcess");
		builder.append(" = ");
		// Prints HAS_NOT_BEEN_SENT while the source is null, so toString never dereferences a
		// missing source.
		builder.append(fSource == HAS_NOT_BEEN_SENT ? 
				"HAS_NOT_BEEN_SENT" :
					fSource.toString());
		builder.append(", ");
		builder.append("fSequenceNumber = ");
		builder.append(fSequenceNumber);
		builder.append("]");
		return builder.toString();
	}
}
