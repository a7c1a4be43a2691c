package com.mathworks.matlabserver.webappcommon.comet;

import org.cometd.server.BayeuxServerImpl;
import org.cometd.server.CometdServlet;

/**
 * CometD servlet that uses a {@link com.mathworks.matlabserver.webappcommon.comet.BayeuxServerHack} as its Bayeux server.
 */
public class CometdServletHack extends CometdServlet {

    protected BayeuxServerImpl newBayeuxServer() {
       // Every Bayeux server this servlet creates adds acknowledged messages and the 50 ms session
       // sweep.
       return new BayeuxServerHack();
    }
}
