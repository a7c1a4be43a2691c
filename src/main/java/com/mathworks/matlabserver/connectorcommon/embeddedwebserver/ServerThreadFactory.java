/*
 * A thread factory whose threads carry the label JettyWebServer, for the tasks that start and stop
 * the web server.
 */
package com.mathworks.matlabserver.connectorcommon.embeddedwebserver;

import com.mathworks.matlabserver.common.util.concurrent.LabelledThreadFactory;

/**
 * The thread that starts and stops the web server: a daemon, so that it does not keep MATLAB
 * from exiting.
 */
class ServerThreadFactory extends LabelledThreadFactory {

    ServerThreadFactory() {
        super("JettyWebServer");
    }
}
