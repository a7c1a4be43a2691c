/*
 * Clears the command window by one of two routes, chosen at call time from the streaming eval
 * state. When streaming eval is active, it goes through the registered AsyncEval service, but only
 * if the server config also enables streaming eval. Otherwise it takes the Eval from the desktop
 * services facade and calls clc on it. Both routes look services up in the shared service
 * registry, so those services must be registered before this is called.
 */
package com.mathworks.matlabserver.workercommon.client.services;

import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.serviceregistry.RegistryService;
import com.mathworks.matlabserver.internalservices.serviceregistry.ServiceRegistryFactory;
import com.mathworks.matlabserver.worker.desktopservices.AsyncEval;
import com.mathworks.matlabserver.worker.desktopservices.DesktopServicesFacade;
import com.mathworks.matlabserver.worker.desktopservices.Eval;
import com.mathworks.matlabserver.worker_config_management.MatlabServerConfigBean;
import com.mathworks.matlabserver.worker_config_management.MatlabServerConfigFactory;
import com.mathworks.matlabserver.workercommon.client.StreamingEvalSupport;
import com.mathworks.matlabserver.workercommon.desktopservices.DesktopServicesFacadeImpl;
import com.mathworks.matlabserver.workercommon.desktopservices.eval.AbstractEval;

import java.util.logging.Logger;

public class ClientCommandWindowServiceImpl implements ClientCommandWindowService {
    private final MessageContainerDO messageContainer = new MessageContainerDO();
    protected static final Logger logger = Logger.getLogger(ClientCommandWindowServiceImpl.class.getName());

    @Override
    public void clearCommandWindow() {
        RegistryService serviceRegistry = ServiceRegistryFactory.getServiceRegistry();
        if (StreamingEvalSupport.getInstance().isStreamingEvalActive()) {
            MatlabServerConfigBean config = MatlabServerConfigFactory.getConfig();
            // If streaming is active but the config is missing or disabled, the request is dropped
            // and nothing is logged.
            if (config != null && config.isStreamingEvalEnabled()) {
                logger.info("Sending clear command window message through streaming eval");
                AsyncEval asyncEval = (AsyncEval) serviceRegistry.getService(AsyncEval.class);
                asyncEval.clearCommandWindow();
            }
        } else {
            // The cast requires the registered DesktopServicesFacade to be a
            // DesktopServicesFacadeImpl; any other type throws ClassCastException.
            Eval eval = ((DesktopServicesFacadeImpl) serviceRegistry.getService(DesktopServicesFacade.class))
                    .getEvalImpl();
            if (eval instanceof AbstractEval) {
                logger.info("Sending clear command window message through request-response");
                ((AbstractEval)eval).clc();
            } else {
                // Any other Eval, including null, only produces this warning, and the window is
                // not cleared.
                logger.warning(eval + " is not an instance of AbstractEval");
            }
        }
    }

    @Override
    public MessageContainerDO getMessageContainer() {
        return messageContainer;
    }
}
