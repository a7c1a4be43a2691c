package com.mathworks.matlabserver.webappcommon.comet;

import com.mathworks.matlabserver.webappcommon.dispatcher.AuthorizationValidator;
import com.mathworks.matlabserver.webappcommon.utils.SessionTokens;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.cometd.bayeux.server.BayeuxServer;
import org.cometd.bayeux.server.ServerMessage;
import org.cometd.bayeux.server.ServerSession;
import org.cometd.server.DefaultSecurityPolicy;

/**
 * Derive from DefaultSecurityPolicy, allowing handshakes only for local sessions or when the session token is authorized.
 * On a failed handshake the reply carries a "handshake" reconnect advice and a handshake_failure extension.
 */
public class CometStrictSecurityPolicy extends DefaultSecurityPolicy implements ServerSession.RemoveListener {
    private static final Logger logger = Logger.getLogger(CometStrictSecurityPolicy.class.getName());

    private final AuthorizationValidator authorizationValidator;
    private final BayeuxServer bayeuxServer;

    public CometStrictSecurityPolicy(AuthorizationValidator authorizationValidator, BayeuxServer bayeuxServer) {
        this.authorizationValidator = authorizationValidator;
        this.bayeuxServer = bayeuxServer;
    }

    public boolean canHandshake(BayeuxServer server, ServerSession session, ServerMessage message) {
        boolean ret = false;
        // Allow server-side sub-systems to pass Bayeux handshake.
        if (session.isLocalSession()) {
            ret = true;
        }

        if (!ret) {
            if (isAuthenticated()) {
                // on successful handshake, add a listener to the session
                session.addListener(this);
                ret = true;
            } else {
                // advise the client to handshake again and report the bad token
                ServerMessage.Mutable reply = message.getAssociated();
                // On failure the reply carries advice {"reconnect": "handshake"} and ext
                // {"handshake_failure": {"userToken": "bad_token"}}. An ext map that already
                // exists keeps its other entries.
                reply.getAdvice(true).put("reconnect", "handshake");
                Map<String, Object> userInfo = reply.getExt(true);
                Map<String, String> hints = new HashMap<String, String>();
                hints.put("userToken", "bad_token");
                userInfo.put("handshake_failure", hints);
                ret = false;
            }

        }
        return ret;
    }

    public void removed(ServerSession session, boolean timeout) {
        logger.info("Client session removed - Session ID:" + session.getId());
    }

    /**
     * Checks the session token of the Bayeux server context with the authorization validator.
     */
    private boolean isAuthenticated() {
        // This is the same context-token check that CometStrictAuthorizerImpl uses.
        return this.authorizationValidator.isAuthorized(SessionTokens.getSessionToken(bayeuxServer.getContext()));
    }
}
