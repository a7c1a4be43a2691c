/*
 * Base for Shutdown messages that takes a new number from the shared sequence generator as each
 * instance is built.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

public abstract class AbstractShutdownMessage implements Shutdown {
	private static final long serialVersionUID = 719295967707198975L;
	private final long fSequenceNumber = ObservableMessage.SequenceGenerator.nextID();
	
	public long getSequenceNumber() {
		return fSequenceNumber;
	}
}
