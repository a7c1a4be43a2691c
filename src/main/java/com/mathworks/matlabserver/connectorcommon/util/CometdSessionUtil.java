/*
 * Walks every ContextHandler nested in a Jetty server and fetches the Bayeux server each one
 * stores as a servlet context attribute. It asks those of type BayeuxServerHack to drop their
 * pairing-key sessions.
 */
package com.mathworks.matlabserver.connectorcommon.util;

import com.mathworks.matlabserver.webappcommon.comet.BayeuxServerHack;

import org.cometd.bayeux.server.BayeuxServer;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandler;

/**
 * Reaches the Comet (Bayeux) servers of the web applications that a web server runs.
 */
public final class CometdSessionUtil {

    private CometdSessionUtil() {
    }

    /**
     * Disconnects the sessions that came in with the pairing key, in every context of the server
     * that runs a Bayeux server.
     */
    public static void disconnectPairingKeySessions(Server server) {
        Handler[] contexts = server.getChildHandlersByClass(ContextHandler.class);
        for (Handler handler : contexts) {
            Object bayeux = ((ContextHandler) handler).getServletContext().getAttribute(BayeuxServer.ATTRIBUTE);
            // The instanceof test also skips contexts without the attribute, where the value is
            // null.
            if (bayeux instanceof BayeuxServerHack) {
                ((BayeuxServerHack) bayeux).disconnectPairingKeySessions();
            }
        }
    }
}
