/*
 * Pulls the remote or local socket address out of a byte channel. Only SocketChannel and
 * SSLSocketChannel are handled, and each uses its own accessor. Any other channel type, or a
 * SocketChannel whose socket is unavailable, raises IllegalStateException instead of returning an
 * address.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.util.securesocket.SSLSocketChannel;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.ByteChannel;
import java.nio.channels.SocketChannel;

/**
 * Static-only helper; the private constructor stops instantiation.
 */
final class ByteChannelHelper {
	
    
    /**
     * To get more information about a Connection call {@link com.mathworks.toolbox.distcomp.pmode.shared.Connection#getLogString()}.
     */
    static InetSocketAddress extractRemoteAddress(final ByteChannel byteChannel) {
        InetSocketAddress remoteAddr;
        if (byteChannel instanceof SocketChannel) {
            final SocketChannel sc = (SocketChannel)byteChannel;
            Socket socket = sc.socket();
            // socket may be null if sc has only just been created.
            if(socket != null) {
                // Socket.getRemoteSocketAddress returns null for an unconnected socket, so callers
                // can receive null here.
                remoteAddr = (InetSocketAddress) socket.getRemoteSocketAddress();
            } else {
                throw new IllegalStateException(byteChannel.toString() + "'s socket is not available");
            }
        } else 
        if (byteChannel instanceof SSLSocketChannel) {
            remoteAddr = ((SSLSocketChannel)byteChannel).getRemoteSocketAddress();
        } else {
            // A null channel fails both instanceof tests and then throws NullPointerException
            // while this message is built.
            throw new IllegalStateException("byteChannel is neither a SocketChannel nor a SSLSocketChannel but is an unexpected type: " + byteChannel.getClass());
        }
		return remoteAddr;
	}
    
    /**
     * Returns the local address of a SocketChannel or SSLSocketChannel.
     */
    static InetSocketAddress extractLocalAddress(final ByteChannel byteChannel) {
        InetSocketAddress localAddr;
        if (byteChannel instanceof SocketChannel) {
            final SocketChannel sc = (SocketChannel) byteChannel;
            Socket socket = sc.socket();
            // socket may be null if sc has only just been created.
            if(socket != null) {
                // Socket.getLocalSocketAddress returns null for an unbound socket, so callers can
                // receive null here.
                localAddr = (InetSocketAddress)socket.getLocalSocketAddress();
            } else {
                throw new IllegalStateException(byteChannel.toString() + "'s socket is not available");
            }
        } else 
        if (byteChannel instanceof SSLSocketChannel) {
            localAddr = ((SSLSocketChannel)byteChannel).getLocalSocketAddress();
        } else {
            throw new IllegalStateException("byteChannel is neither a SocketChannel nor a SSLSocketChannel but is an unexpected type: " + byteChannel.getClass());
        }
        return localAddr;
    }
    
	private ByteChannelHelper() {}
}
