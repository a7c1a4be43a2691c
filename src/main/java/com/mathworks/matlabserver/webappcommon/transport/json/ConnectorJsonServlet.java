/*
 * Adds a client-type step to JsonServlet's dispatch by swapping its life-cycle service for an
 * inner helper once the parent init has run. Before dispatch, the helper stores the client type
 * and applies request overrides for types that ClientTypeManager accepts as Jsd types. After
 * dispatch, it reverts the overrides on the response. Both steps run only while WebServerConfig
 * enables client-type overwrite.
 */
package com.mathworks.matlabserver.webappcommon.transport.json;

import com.mathworks.matlabserver.connectorcommon.clienttype.ClientTypeManager;
import com.mathworks.matlabserver.connectorcommon.embeddedwebserver.WebServerConfig;
import com.mathworks.matlabserver.jsonconverter.JsonRequestPayload;
import com.mathworks.matlabserver.jsonconverter.JsonResponsePayload;

import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * Injects our ConnectorDispatchHelper {@link JsonDispatcherLifeCycleService} implementation into {@link JsonServlet}
 */
public class ConnectorJsonServlet extends JsonServlet {

    private final static Logger logger = Logger.getLogger(ConnectorJsonServlet.class.getName());

    @Override
    public void init() throws ServletException {
        // super.init must run first, because it installs the default life-cycle service; setting
        // the helper before it would leave the default in place.
        super.init();
        ConnectorDispatchHelper helper = new ConnectorDispatchHelper();
        super.setDispatcherLifeCycleService(helper);
    }


    /**
     * Checks clientType and inserts "overwrite" property to request
     */
    private class ConnectorDispatchHelper implements JsonDispatcherLifeCycleService {

        @Override
        public void preDispatch(HttpServletRequest request, JsonRequestPayload requestPayload) {
            // When the flag is off, the request payload passes to the dispatcher unchanged.
            if (WebServerConfig.getEnableClientTypeOverwrite()) {
                // Extract clientType
                String clientType = ClientTypeManager.getClientType(request, requestPayload);

                // Only types accepted by isJsdClientType are stored in the HTTP session and get
                // overrides; any other type is left untouched.
                if (ClientTypeManager.isJsdClientType(clientType)) {
                    // store type in session
                    ClientTypeManager.storeClientTypeInSession(request, clientType);
                    // add client specific overwrite properties to request
                    ClientTypeManager.applyClientTypeRequestOverwrite(clientType, requestPayload);
                }
            }
        }

        @Override
        public void postDispatch(HttpServletRequest request, JsonResponsePayload responsePayload) {
            // The revert runs on every response while the flag is on, whatever client type the
            // request carried, and so also after dispatches that applied no override.
            if (WebServerConfig.getEnableClientTypeOverwrite()) {
                // clear the overwrite property on all messages
                ClientTypeManager.revertClientTypeRequestOverwrite(responsePayload);
            }
        }
    }
}
