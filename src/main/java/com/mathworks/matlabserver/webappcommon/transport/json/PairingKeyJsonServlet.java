/*
 * Serves the pairing key as JSON by handing the base servlet the converter service class and two
 * paths, a plain one and one ending in "secure". GET and POST both check the WebServerConfig
 * suppress flag and either run the base handler or set status 503 and return.
 */
package com.mathworks.matlabserver.webappcommon.transport.json;

import com.mathworks.matlabserver.connectorcommon.embeddedwebserver.WebServerConfig;
import com.mathworks.matlabserver.jsonconverter.impl.PairingKeyJsonConverterServiceImpl;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Json servlet serving the pairing key; it answers 503 while it is suppressed.
 * 
 */
public class PairingKeyJsonServlet extends JsonServlet {
    public PairingKeyJsonServlet() {
        super(PairingKeyJsonConverterServiceImpl.class,
              "messageservice/json/pairingkey", "messageservice/json/pairingkey/secure");
    }

    @Override
    public void init() throws ServletException {
        super.init();
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // The flag is read on every request, so a change to it applies from the next call without
        // re-initialising the servlet.
        if (!WebServerConfig.getSuppressPairingKeyJsonServlet()) {
            super.doGet(req, resp);
        } else {
            // Only the status is set here; the base handler and converter are never reached.
            resp.setStatus(503);
        }
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        if (!WebServerConfig.getSuppressPairingKeyJsonServlet()) {
            super.doPost(req, resp);
        } else {
            resp.setStatus(503);
        }
    }
}
