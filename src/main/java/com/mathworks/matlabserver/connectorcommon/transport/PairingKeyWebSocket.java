/*
 * Wraps the CometD transport's own web socket so that incoming text is decoded with the pairing
 * key first. The constructor builds the inner socket through reflection. Open and close events
 * pass straight through, and only onMessage changes data before delegating. Each instance keeps
 * its own PairingKeyHelper.
 */
package com.mathworks.matlabserver.connectorcommon.transport;

import com.mathworks.matlabserver.connectorcommon.util.PairingKeyHelper;

import java.lang.reflect.Constructor;

import org.cometd.bayeux.server.BayeuxContext;
import org.cometd.websocket.server.WebSocketTransport;
import org.eclipse.jetty.websocket.WebSocket;

/**
 * The web socket of a client that talks to the pairing key transport: its messages come encoded
 * with the pairing key and are decoded before the transport's own web socket handles them (the
 * transport encodes what it sends).
 */
public class PairingKeyWebSocket implements WebSocket.OnTextMessage {

    private final WebSocket.OnTextMessage webSocket;
    private final PairingKeyHelper pairingKeyHelper = new PairingKeyHelper();

    public PairingKeyWebSocket(PairingKeyWebSocketTransport transport, BayeuxContext context, String userAgent) {
        webSocket = createTransportWebSocket(transport, context, userAgent);
    }

    @Override
    public void onOpen(Connection connection) {
        webSocket.onOpen(connection);
    }

    @Override
    public void onClose(int closeCode, String message) {
        webSocket.onClose(closeCode, message);
    }

    @Override
    public void onMessage(String data) {
        // Decoding happens before delegation, so the inner socket only ever sees decoded text.
        webSocket.onMessage(pairingKeyHelper.decode(data));
    }

    /**
     * The transport's web socket (its scheduler) is a protected class of the transport, made here
     * through reflection.
     */
    private static WebSocket.OnTextMessage createTransportWebSocket(WebSocketTransport transport, BayeuxContext context, String userAgent) {
        try {
            // Nested classes are looked up by binary name with '$'; the inner socket's constructor
            // takes the enclosing transport first, then the context and the user agent.
            Class<?> contextClass = Class.forName(WebSocketTransport.class.getName() + "$WebSocketContext");
            Class<?> schedulerClass = Class.forName(WebSocketTransport.class.getName() + "$WebSocketScheduler");
            Constructor<?> constructor = schedulerClass.getConstructor(WebSocketTransport.class, contextClass, String.class);
            // Lifts access checks so the non-public nested class can be instantiated from this
            // package; any reflective failure becomes an IllegalStateException thrown out of this
            // object's constructor.
            constructor.setAccessible(true);
            return (WebSocket.OnTextMessage) constructor.newInstance(transport, context, userAgent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to create the web socket of the Comet transport", e);
        }
    }
}
