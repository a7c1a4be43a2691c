/*
 * Turns a path into an absolute localhost URL on the embedded server's HTTP or HTTPS port and
 * applies a session nonce. A null URL, or any URL while the server isn't running, comes back
 * unchanged.
 */
package com.mathworks.matlabserver.connectorcommon.util;

import com.mathworks.matlabserver.connectorcommon.embeddedwebserver.JettyWebServer;
import com.mathworks.matlabserver.connectorcommon.embeddedwebserver.WebServerConfig;

public class UrlHelper {

	public static String getUrl (String url) {
		return getUrl(url, Boolean.FALSE);	
	}
	
	public static String getUrl (String url, Boolean useHttp) {
		
		if (url == null || !JettyWebServer.isRunning()) {
			
			return url;
		
		} else {

			if (!url.contains("://")) {
				if (!url.startsWith("/")) {
					url = "/" + url;
				}
				// Plain HTTP is used when the caller asks for it or the secure connector is off.
				if (useHttp || !WebServerConfig.getEnableSecureConnector()) {  // Http
					url = "http://localhost:" + WebServerConfig.getHTTPPort() + url;
 		 		} else {														// Https
					url = "https://localhost:" + WebServerConfig.getHTTPSPort() + url;
				}
			}
			url = SessionNonceHelper.applyNonce(url, false);
		}
		return url;
	}

}
