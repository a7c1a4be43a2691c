package com.mathworks.matlabserver.webappcommon.comet;

import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.common.MessagePushConsumer;
import com.mathworks.matlabserver.internalservices.compute.ComputeTokenDO;
import com.mathworks.matlabserver.internalservices.opaqueMessageService.OpaqueMessageDO;
import com.mathworks.matlabserver.internalservices.opaqueMessageService.OpaqueResponseMessageDO;
import com.mathworks.matlabserver.jsonconverter.JsonConverterService;
import com.mathworks.matlabserver.jsonconverter.JsonRequestPayload;
import com.mathworks.matlabserver.jsonconverter.impl.ClassLookupServiceImpl;
import com.mathworks.matlabserver.jsonconverter.impl.JsonConverterServiceImpl;
import com.mathworks.matlabserver.webappcommon.dispatcher.DispatchUtils;
import com.mathworks.matlabserver.webappcommon.dispatcher.Dispatcher;
import com.mathworks.matlabserver.webappcommon.utils.SessionTokens;

import java.util.Arrays;
import java.util.logging.Logger;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.server.BayeuxServer;
import org.cometd.bayeux.server.ServerChannel;
import org.cometd.bayeux.server.ServerSession;
import org.cometd.server.AbstractService;

/**
 * By extending {@link org.cometd.server.AbstractService} and implementing {@link com.mathworks.matlabserver.internalservices.common.MessagePushConsumer},
 * CommonCometDispatchServiceImpl dispatches the opaque message requests received on the /matlab channels, and publishes the
 * opaque response messages pushed by internal services back to the Comet clients.
 */
public class CommonCometDispatchServiceImpl extends AbstractService implements MessagePushConsumer {
    private static final Logger logger = Logger.getLogger(CommonCometDispatchServiceImpl.class.getName());
    JsonConverterService converterService;
    Dispatcher dispatcher;

    public CommonCometDispatchServiceImpl(BayeuxServer bayeux, JsonConverterService converter, Dispatcher dispatcher, String name) {
        super(bayeux, name);
        this.dispatcher = dispatcher;
        this.converterService = converter;
        // Channels at any depth below /matlab are bound to the method by its name. Renaming
        // processJsonOpaqueMessageRequest breaks this binding.
        addService("/matlab/**", "processJsonOpaqueMessageRequest");
    }

    /**
     * This is called when a request to send the OpaqueMessage is received on a /matlab channel
     */
    public final void processJsonOpaqueMessageRequest(ServerSession remote, Message message) {
        // The JSON path always passes isAmf as false.
        processOpaqueMessage(remote, message, false);
    }

    /**
     * Converts the message to a request payload with the current compute token and dispatches it securely if it is valid.
     */
    protected void processOpaqueMessage(ServerSession remote, Message message, boolean isAmf) {
        // The converter is created once, on the first message, and reused after that.
        ensureConverter();  //create converter if one is not supplied
        /*
         * Either the converter is injected at construction or created on the first incoming opaque message, but at this point it
         * can't be null.
         */
        try {
            JsonRequestPayload requestPayload = SessionTokens.toRequestPayload(message, converterService);
            // The compute token is always replaced. Its session id is the Bayeux context's session
            // token.
            requestPayload.setComputeToken(getComputeToken());

            // An invalid payload is dropped without any reply to the client.
            if (DispatchUtils.isValid(requestPayload)) {
                dispatcher.dispatchSecure(requestPayload);
            }
        } catch (Throwable e) {
            logger.severe("Error Receiving Opaque Message :" + e.getMessage());
        }
    }

    /**
     * This is where the internal service results are published to the outside world through Comet
     */
    @Override
    public void handlePushMessage(MessageContainerDO capturedMessage) {
        // Each response has its own try block. A failure skips the rest of that response's opaque
        // messages but not later responses.
        for (Object messageDO : capturedMessage.getMessages(OpaqueResponseMessageDO.class)) {
            try {
                OpaqueResponseMessageDO opaqueResponseMessageDO = (OpaqueResponseMessageDO) messageDO;
                for (OpaqueMessageDO omdo : opaqueResponseMessageDO.getOpaqueMessageDOs()) {
                    // Finally publish the opaque message to the channel specified in message
                    String channelName = "/matlab" + omdo.getChannel() + "";
                    // The raw bytes are decoded as UTF-8. An unsupported encoding would land in
                    // the catch below.
                    publishToChannel(new String(omdo.getData(), "UTF-8"), channelName);
                }
            } catch (Exception e) {
                logger.info("Error dispatching Opaque Message on Comet : " + Arrays.toString(e.getStackTrace()));
            }
        }
    }

    private void ensureConverter() {
        if (converterService == null) {
            converterService = new JsonConverterServiceImpl(new ClassLookupServiceImpl());
        }
    }

    private void publishToChannel(String data, String channelName) {
        // The channel is created only when it is missing. A false result from createIfAbsent
        // throws, and the caller's loop catches it.
        if (getBayeux().getChannel(channelName) == null) {
            if (!getBayeux().createIfAbsent(channelName)) {
                throw new IllegalArgumentException("Unable to create channel");
            }
        }
        ServerChannel serverChannel = getBayeux().getChannel(channelName);
        PushMessage message = new PushMessage(this, data);
        message.setChannel(serverChannel.getId());

        // The client id is set only when the service has its own server session.
        if (getServerSession() != null) {
            message.setClientId(getServerSession().getId());
        }

        message.setId(null);
        serverChannel.publish(getServerSession(), message);
    }

    private ComputeTokenDO getComputeToken() {
        ComputeTokenDO ctdo = new ComputeTokenDO();
        ctdo.setComputeSessionId(SessionTokens.getSessionToken(getBayeux().getContext()));
        return ctdo;
    }
}
