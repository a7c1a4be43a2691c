/*
 * Comet dispatch service for the connector. On construction it installs a strict security policy
 * on the Bayeux server and an authorizer on the wildcard channel, both backed by a validator that
 * accepts everything. Other code fetches the registered instance through getService.
 */
package com.mathworks.matlabserver.connector.messaging.client;

import com.mathworks.matlabserver.jsonconverter.JsonConverterService;
import com.mathworks.matlabserver.jsonconverter.JsonRequestPayload;
import com.mathworks.matlabserver.webappcommon.comet.CometStrictAuthorizerImpl;
import com.mathworks.matlabserver.webappcommon.comet.CometStrictSecurityPolicy;
import com.mathworks.matlabserver.webappcommon.comet.CommonCometDispatchServiceImpl;
import com.mathworks.matlabserver.webappcommon.dispatcher.AuthorizationValidator;
import com.mathworks.matlabserver.webappcommon.dispatcher.Dispatcher;
import com.mathworks.matlabserver.workercommon.client.ClientServiceRegistryFactory;

import java.util.logging.Logger;

import org.cometd.bayeux.server.BayeuxServer;
import org.cometd.bayeux.server.ConfigurableServerChannel;
import org.cometd.bayeux.server.ServerChannel;

public class ConnectorCometDispatchService extends CommonCometDispatchServiceImpl {

    public static final String NAME = "ConnectorCometDispatchService";
    private static final Logger logger = Logger.getLogger(ConnectorCometDispatchService.class.getName());

    public ConnectorCometDispatchService(BayeuxServer bayeux, JsonConverterService jsonConverter, Dispatcher dispatcher, String serviceId) {
        super(bayeux, jsonConverter, dispatcher, serviceId);

        final AuthorizationValidator connectorValidator = new ConnectorAuthorizationValidator();
        // The policy and the authorizer share one validator instance, so changing its answers
        // changes both checks.
        bayeux.setSecurityPolicy(new CometStrictSecurityPolicy(connectorValidator, getBayeux()));
        final ConfigurableServerChannel.Initializer[] cometInitializers = {};
        // The initializer array is empty; createIfAbsent leaves an existing wildcard channel
        // untouched, and getChannel below then returns that channel.
        bayeux.createIfAbsent("/**", cometInitializers);
        ServerChannel peerModelChannels = bayeux.getChannel("/**");
        // Attaching the authorizer to the wildcard channel subjects operations on every channel to
        // it.
        peerModelChannels.addAuthorizer(new CometStrictAuthorizerImpl(connectorValidator, getBayeux()));

        logger.info("Security Policy has been started and Authorizer is inspecting all activity");
    }

    /**
     * Looks up whatever the client service registry holds under NAME and casts it to this type.
     */
    public static ConnectorCometDispatchService getService() {
        return (ConnectorCometDispatchService)ClientServiceRegistryFactory.getClientServiceRegistry()
            .getService(ConnectorCometDispatchService.NAME);
    }

    /**
     * Answers true for every payload and token, and endComputeSession does nothing, so these
     * checks never reject.
     */
    private class ConnectorAuthorizationValidator implements AuthorizationValidator {
        public boolean isRequestAuthorized(JsonRequestPayload requestPayload) {
            return true;
        }

        @Override
        public boolean isAuthorized(String requestToken) {
            return true;
        }

        public void endComputeSession() {
        }
    }
}
