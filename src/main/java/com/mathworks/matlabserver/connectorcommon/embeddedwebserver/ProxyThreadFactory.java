/*
 * A thread factory whose threads carry the label MobileProxyServer, for the tasks that start and
 * stop the proxy.
 */
package com.mathworks.matlabserver.connectorcommon.embeddedwebserver;

import com.mathworks.matlabserver.common.util.concurrent.LabelledThreadFactory;

/**
 * The daemon thread that starts and stops the mobile proxy server.
 */
class ProxyThreadFactory extends LabelledThreadFactory {

    ProxyThreadFactory() {
        super("MobileProxyServer");
    }
}
