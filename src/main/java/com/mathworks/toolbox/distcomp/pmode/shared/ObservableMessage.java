package com.mathworks.toolbox.distcomp.pmode.shared;

import java.util.concurrent.atomic.AtomicLong;

public interface ObservableMessage extends Message {
	
	/**
	 * Observable sequence number to link with a return message's original sequence number.
	 * @return The unique sequence number associated to this message.
	 */
	long getSequenceNumber();
	
	/**
	 * This exists purely to add a sequence number to request messages.
	 */
	static final class SequenceGenerator {
		
		/**
		 * Starts at 0 and increments before returning, so the first id is 1 and 0 is never issued.
		 * It is unique only within one JVM.
		 */
		private final static AtomicLong SEQUENCE_GENERATOR = new AtomicLong(0);
		
		public static long nextID() {
			return SEQUENCE_GENERATOR.incrementAndGet();
		}
	}
}
