package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.nio.channels.ByteChannel;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.channels.SelectableChannel;

/**
 * Representation of a two-way communication channel.
 */
public abstract class Connection implements ByteChannel, ScatteringByteChannel, GatheringByteChannel {
	
	private Instance                            fRemoteInstance;
	
	/**
	 * The instance that this end presented in the handshake.
	 */
	private final Instance                      fLocalInstance;
	
	/**
	 * A copy of the JoinInfo information that was used to build this connection
	 */
	private final JoinInfo                      fJoinInfo; 
	
	/**
	 * The two instances and the join info are fixed at construction. Subclasses supply the
	 * channel.
	 */
	protected Connection(Instance localInstance, Instance remoteShutdownHandler, JoinInfo joinInfo) {
		fLocalInstance = localInstance;
		fRemoteInstance = remoteShutdownHandler;
		fJoinInfo  = joinInfo;
	}
	
	public abstract SelectableChannel getSelectableChannel();
	
	public synchronized final Instance getRemoteInstance() {
		return fRemoteInstance;
	}
	
	public final Instance getLocalInstance() {
		return fLocalInstance;
	}
	
	/**
	 * A null array does nothing. An IOException from one close is logged, and the loop goes on, so
	 * the remaining connections are still closed.
	 */
	public static void closeConnections(final Connection[] connections) {
    	if (connections != null) {
	        for (Connection connection: connections) {
	        	try {
					connection.close();
				} catch (IOException e) {
					com.mathworks.toolbox.distcomp.pmode.PackageInfo.LOGGER.log(DistcompLevel.THREE, "Exception while trying to close a connection.", e);
				}
	        }
        }
    }
	
	/**
	 * @return the {@link JoinInfo} that was used to establish the connection.
	 */
	public final JoinInfo getJoinInfo() {
		// The same JoinInfo passed to the constructor. JoinInfo is immutable, so sharing it needs
		// no copy.
		return fJoinInfo;
	}
	
	/**
	 * 
	 * @return Information that will help people diagnosing distributed problems.
	 */
	public abstract String getLogString();
	
	/**
	 * Must be tested at the end of each read operation to see if there is data that
	 * must be read.
	 * @return true means that the Connection will have more data to be read at the next read.
	 */
	public abstract boolean mustResumeIncompleteReads();
	
}
