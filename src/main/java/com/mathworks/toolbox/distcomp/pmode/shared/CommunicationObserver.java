package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * Notifies implementors on loss of communication.
 */
public interface CommunicationObserver {
	/**
	 * cause describes why the link to remoteInstance ended.
	 */
	public void communicationLost(Instance remoteInstance, Throwable cause);
	public void communicationEstablished(Instance remoteInstance);
}
