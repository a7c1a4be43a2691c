/*
 * Gives MessageObserver empty defaults for expectReturnsFrom and aborted, so subclasses need only
 * implement completed.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import java.util.List;

public abstract class AbstractMessageObserver implements MessageObserver {
	@Override
	public void expectReturnsFrom(long seqNum, List<Instance> destinations) {
		
	}
	
	@Override
	public void aborted(long seqNum, Instance sender) {
		
	}
}
