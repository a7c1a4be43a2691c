package com.mathworks.matlabserver.webappcommon.comet;

import com.mathworks.matlabserver.webappcommon.dispatcher.AuthorizationValidator;
import com.mathworks.matlabserver.webappcommon.utils.SessionTokens;

import java.util.logging.Logger;

import org.cometd.bayeux.ChannelId;
import org.cometd.bayeux.server.Authorizer;
import org.cometd.bayeux.server.BayeuxServer;
import org.cometd.bayeux.server.ServerMessage;
import org.cometd.bayeux.server.ServerSession;

/**
 * An Authorizer interface implementation. Operations on the /matlab channels are granted when the session token
 * is authorized, and denied (disconnecting the session) otherwise. All other operations are ignored.
 */
public class CometStrictAuthorizerImpl implements Authorizer {

    private static final Logger logger = Logger.getLogger(CometStrictAuthorizerImpl.class.getName());

    private final ChannelId matlabChannelId = new ChannelId("/matlab");
    private AuthorizationValidator authorizationValidator;
    private BayeuxServer bayeuxServer;

    public CometStrictAuthorizerImpl(AuthorizationValidator authorizationValidator, BayeuxServer bayeuxServer) {
        this.authorizationValidator = authorizationValidator;
        this.bayeuxServer = bayeuxServer;
    }

	public Result authorize(Authorizer.Operation operation, ChannelId channelId,
			ServerSession session, ServerMessage message) {


    	 // ignore() leaves the decision to other authorizers. It stays the result for null
    	 // operations, for channels outside /matlab and for wildcard channels.
    	 Result result_out = Authorizer.Result.ignore();

        logger.info("Authorizing Comet Operation " + operation + " on Channel " + channelId);

        boolean isMatlabCometChannel = !channelId.isWild() && (matlabChannelId.isAncestorOf(channelId));

        boolean disconnect = false;
        try {
            if ((operation != null) && isMatlabCometChannel) {
                // only allow operations on Matlab channels if the session token is authorized

                if (isAuthenticated()) {
                    result_out = Authorizer.Result.grant();
                } else {
                    disconnect = true;
                    logger.info("Message Authentication Failed");
                    result_out = Authorizer.Result.deny("Authentication of Session has failed!");
                }

            }

        } finally {
            // invalidate the current session on this side in case
            // the request fails to pass the check.
            if (disconnect) {
                // The session is disconnected only after deny has been chosen. If
                // isAuthenticated() throws, disconnect is still false, so the session stays
                // connected and the exception propagates.
                session.disconnect();
            }
        }

        // In all other cases, the message is ignored.
		return result_out;
	}


    private boolean isAuthenticated() {
        // The token comes from the Bayeux server's current context, not from the session or
        // message passed to authorize().
        return this.authorizationValidator.isAuthorized(SessionTokens.getSessionToken(bayeuxServer.getContext()));
    }
}
