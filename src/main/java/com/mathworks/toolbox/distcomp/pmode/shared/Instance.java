package com.mathworks.toolbox.distcomp.pmode.shared;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.UUID;

public interface Instance extends Serializable {
	
	ProtocolId getProtocolId();
	
	/**
	 * @return a positive integer that is the byte length of the buffer needed to bootstrap.
	 */
	int getByteLengthOfInstanceBootstrap();
	
	/**
	 * Writes the form that decodeRemoteInstanceBootstrap reads back.
	 */
	void encodeInstanceBootstrap(ByteBuffer instanceBootstrapBuffer);
	
	/**
	 * @return the instance that the {@literal instanceBootstrapBuffer} represents.
	 */
	Instance decodeRemoteInstanceBootstrap(ByteBuffer instanceBootstrapBuffer);
	
	/**
	 * @return A unique identifier that identifies the group of which this instance is a part.
	 */
	UUID getGroupUuid();
	
	/**
	 * @return A unique identifier that identifies this particular instance.
	 */
	UUID getUuid();
	
	
}
