/*
 * Callbacks that track a request by sequence number: expected destinations, each return and
 * aborts.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import java.util.List;

public interface MessageObserver {
	
	void expectReturnsFrom(long seqNum, List<Instance> destinations);
	void completed(ReturnMessage message, Instance source);
	void aborted(long seqNum, Instance destination);

}
