/*
 * CometD WebSocket transport that admits a connection only if the request URI matches the
 * configured pairing-key list and the "pem" cookie decodes to a valid pairing key. Every outgoing
 * message is encoded with the same PairingKeyHelper before it is sent. The URI list is parsed once
 * in the constructor and the protocol option is read in init. Connections that are admitted get a
 * PairingKeyWebSocket.
 */
package com.mathworks.matlabserver.connectorcommon.transport;

import com.mathworks.matlabserver.connectorcommon.embeddedwebserver.WebServerConfig;
import com.mathworks.matlabserver.connectorcommon.util.PairingKeyHelper;
import com.mathworks.matlabserver.connectorcommon.util.RequestListMatcher;

import java.io.IOException;
import java.util.List;
import java.util.logging.Logger;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.cometd.server.BayeuxServerImpl;
import org.cometd.websocket.server.WebSocketTransport;
import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocket.Connection;

public class PairingKeyWebSocketTransport extends WebSocketTransport
{
   	static final Logger logger = Logger.getLogger(PairingKeyWebSocketTransport.class.getName());
   	
   	/**
   	 * The required subprotocol; while it is null, only requests that name no protocol are
   	 * connected.
   	 */
   	String protocol;
   	
   	
   	/**
   	 * The decoded cookie value must start with exactly this string, and the text after it is
   	 * parsed as an integer.
   	 */
   	final String pairingKeyPrefix = "a5iep7E0M3g67nn0ao3mws0sk30vb9nd9a2";
   	final List pairingKeyUris;
    PairingKeyHelper pairingKeyHelper = new PairingKeyHelper();
    
    
    public PairingKeyWebSocketTransport(BayeuxServerImpl bayeux)
    {
        super(bayeux);
        // Read once at construction, so later configuration changes are not seen by this instance.
        pairingKeyUris = RequestListMatcher.parseList(WebServerConfig.getPairingKeyUriList());
    }

    @Override
    public void init()
    {
        super.init();
        // If no "protocol" option is set, getOption returns the current value, which is null here.
        this.protocol = getOption("protocol",this.protocol);
    }

    @Override
    public WebSocket doWebSocketConnect(HttpServletRequest request, String protocol)
    {
        // && binds tighter than ||, so a connection is made when both protocols are null or both
        // are equal. Example: a configured null and a requested "x" return null.
        if (this.protocol==null && protocol==null || this.protocol!=null&& this.protocol.equals(protocol))
            return createWebSocket(new WebSocketContext(request), request.getHeader("User-Agent"));
        return null;
    }

    public String getName()
    { return "PairingKeyWebSocket"; }

    @Override
    public boolean accept(HttpServletRequest request)
    {
    	// When the suppress flag is set, every request is rejected. A URI outside the list is
    	// rejected without a log entry; only key failures log a warning.
    	if(!WebServerConfig.getSuppressPairingKeyJsonServlet()) {
        	if ( RequestListMatcher.matchesAny(pairingKeyUris, request) ) {
        	if ( isValidPairingKey( request) )
        		return super.accept(request);
        	logger.warning("Failed to validate pairing key.");
        	}
        } 
    	return false;
    }

	/**
	 * Returns false if the cookie is absent, decodes to null, or lacks the prefix. A non-numeric
	 * remainder makes Integer.parseInt throw NumberFormatException out of accept. Otherwise the
	 * parsed number must pass isPairingKeyLength.
	 */
	private boolean isValidPairingKey(HttpServletRequest request) {
		String encodedPemValue = getCookieValue(request, "pem");
        
		if ( encodedPemValue != null ) {
			String pairingKeyString = pairingKeyHelper.decode(encodedPemValue);
			if ( pairingKeyString != null &&
					pairingKeyString.startsWith(pairingKeyPrefix) ) {
				String plKey = pairingKeyString.substring(pairingKeyPrefix.length());
				if ( pairingKeyHelper.isPairingKeyLength( Integer.parseInt(	plKey ) )) {
					return true;
				}			
			}
		}
		return false;
	}

	/**
	 * Returns the value of the first cookie whose name matches, or null when the request has no
	 * cookies or none matches.
	 */
	private String getCookieValue(HttpServletRequest request, String cookieKey) {
		String encodedPemValue = null;
		Cookie[] cookies = request.getCookies();
		if ( cookies == null ) {
			return null;
		}
		for ( Cookie cookie : cookies ) {
			if ( cookieKey.equals(cookie.getName()) ) {
				encodedPemValue = cookie.getValue();
				break;
			}
		}
		return encodedPemValue;
	}

    protected WebSocket createWebSocket(WebSocketContext websocketcontext, String userAgent)
    {
        return (new PairingKeyWebSocket(this, websocketcontext, userAgent));
    }
    
    @Override
    protected void send(Connection connection, String context) throws IOException
    {
    	// Each outgoing message is passed through pairingKeyHelper.encode before the superclass
    	// writes it.
    	super.send(connection, pairingKeyHelper.encode(context));
    }
}
