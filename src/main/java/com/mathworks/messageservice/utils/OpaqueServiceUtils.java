/*
 * Chooses which opaque message service to create, based on the server configuration. When the
 * configuration enables async push, it builds a push service and starts the echo service on it.
 * Otherwise, including when there is no configuration at all, it returns a request/response
 * service. Each call creates a new instance, and in push mode it moves the echo subscription to
 * that instance.
 */
package com.mathworks.messageservice.utils;

import com.mathworks.matlabserver.worker_config_management.MatlabServerConfigBean;
import com.mathworks.matlabserver.worker_config_management.MatlabServerConfigFactory;
import com.mathworks.messageservice.MessageServiceOpaque;
import com.mathworks.messageservice.asynchronous.MessageServiceAsyncPushImpl;
import com.mathworks.messageservice.requestresponse.MessageServiceReqRespImpl;

import java.util.logging.Logger;

public class OpaqueServiceUtils {
    private static final Logger logger =
            Logger.getLogger(OpaqueServiceUtils.class.getName());

    public static MessageServiceOpaque getOpaqueMessageService() {
        MatlabServerConfigBean bean = MatlabServerConfigFactory.getConfig();

        boolean isAsyncEnabled;

        if ( bean != null ){
            isAsyncEnabled = bean.isEnableAsyncPushForMGG();
            logger.info( "Enabled Async Push for MGG: " + isAsyncEnabled );
        }
        else{
            // No configuration available, fall back to request/response mode.
            isAsyncEnabled = false;
        }

        MessageServiceOpaque messageServiceOpaque;

        // Only the push service gets the echo service, so in request/response mode the echo
        // subscriber stays bound to whatever service was started before, if any.
        if ( isAsyncEnabled ) {
            messageServiceOpaque = new MessageServiceAsyncPushImpl();
            // If we are in push mode, start the EchoService.
            EchoService.start( messageServiceOpaque );
        } else {
            messageServiceOpaque = new MessageServiceReqRespImpl();
        }

        logger.info("Opaque Message Service Type: " + messageServiceOpaque.getClass().getName() + " because Async Push Service Mode is " + isAsyncEnabled );
        return messageServiceOpaque;
    }
}
