package com.mathworks.toolbox.distcomp.pmode.shared;

import java.nio.channels.SocketChannel;

/**
 * This class allows you to create Connection's.
 */
public interface ConnectionFactory {
    /**
     * Creates a {@link Connection} from the specified {@link SocketChannel}.
     * @param connectionSocketChannel The channel to build the connection on
     * @param remoteInstance {@link Instance} details for remote controller or Lab process
     * @param joinInfo information that is used for handshaking before the 
     * new connection can be used
     * @param useClientMode
     * @return A working connection; never null.
     * @throws com.mathworks.toolbox.distcomp.pmode.shared.HandShake.HandShakeException If a handshake could not be performed successfully.
     */
    Connection createConnection(SocketChannel connectionSocketChannel, Instance remoteInstance, JoinInfo joinInfo, boolean useClientMode) throws HandShake.HandShakeException;
}
