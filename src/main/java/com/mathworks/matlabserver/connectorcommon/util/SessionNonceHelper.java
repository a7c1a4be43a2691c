/*
 * Ties HTTP sessions to one-time nonces carried in the snc query parameter. applyNonce and
 * newNonce add a fresh nonce from NonceStore to localhost URLs. isAllowed admits a GET request
 * that presents a nonce NonceStore accepts and records its session, after which every request from
 * that session passes. Requests without a registered session are rejected only when they match the
 * filter list and not the white list. When WebServerConfig disables the feature, every method
 * passes requests and URLs through unchanged.
 */
package com.mathworks.matlabserver.connectorcommon.util;

import com.mathworks.matlabserver.connectorcommon.embeddedwebserver.WebServerConfig;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Helper class to add a nonce to UrlStrings and protect against
 * session ID leaks in Mem/Http Referrer
 *
 */
public class SessionNonceHelper {
	private final static Logger logger = Logger.getLogger(SessionNonceHelper.class.getName());

	/**
	 * Both lists are parsed once, when the class loads, so later config changes don't reach them.
	 */
	private static final List nonceWhiteList; 
	private static final List nonceFilterList;

	// keep track of sessionRegistry;
	// a session might come in with no nonce ID
	// but after redirection will keep it's ID
	// and be found here
	final static Set sessionRegistry = Collections.synchronizedSet(new HashSet());
	
	static String /*package*/ lastNonce = null;
	
    static {
    	nonceWhiteList = RequestListMatcher.parseList(WebServerConfig.getSessionNonceWhiteList());
    	nonceFilterList = RequestListMatcher.parseList(WebServerConfig.getSessionNonceFilterList());
    }
	
	public boolean isAllowed (HttpServletRequest request) {
		if (!WebServerConfig.getEnableSessionNonce()) {
			return true;
		}
		
		String nonceId = getNonceParameter(request);
		String sessionId = getSessionId(request);
        logRequest(request, sessionId, nonceId);
		
		// Only GET requests can carry a nonce here, because getNonceParameter reads snc only for
		// GET.
		if (sessionId != null && nonceId != null && "GET".equalsIgnoreCase(request.getMethod())) {
			boolean validNonce = NonceStore.isValidNonce(nonceId) || NonceStore.isKnownNonce(nonceId);
			
			logger.fine("Nonce '" + mask(nonceId) + "' is valid:" + validNonce);
			
			if (validNonce) {
				logger.fine("Valid Nonce Consumed by Session:" + mask(sessionId));
				registerSession(sessionId);
				return true;
			}
		} 

		// all requests after sessionId has been successfully
		// redirected are allowed (using sessionId for referrer rule)
		// even the first js connector request, which contains no query params
		if (sessionId != null && sessionRegistry.contains(sessionId)) {
			return true;

		} else if (RequestListMatcher.matchesAny(nonceFilterList, request) && !RequestListMatcher.matchesAny(nonceWhiteList, request)) {
			logger.warning("Reject session:" + mask(sessionId));
			return false;
		
		} else {
			return true;
		}
	}
	
	public static String newNonce () {
		
		if (!WebServerConfig.getEnableSessionNonce()) { 
			return "";
		}
		
		NonceStore.expireOldNonces();
		
		return WebServerConfig.getEnableSessionNonce() ? NonceStore.newNonce() : "";
	}

	public static String applyNonce (String url) {

		return applyNonce(url, false);
	}

	public static String applyNonce (String url, boolean replaceExistingNonce) {
		
		if (!WebServerConfig.getEnableSessionNonce() || url == null) { // Nonce disabled
			return url;
			
		} else if (!replaceExistingNonce){
			// Only URLs on this server's own localhost ports get a nonce. Other URLs, and URLs
			// that already carry snc, are returned unchanged.
			String httpUrlPrefix = "http://localhost:" + WebServerConfig.getHTTPPort() + "/";
			String httpsUrlPrefix = "https://localhost:" + WebServerConfig.getHTTPSPort() + "/";
			
			String trimmedUrl = url.trim();
		    if ((trimmedUrl.startsWith(httpUrlPrefix) || trimmedUrl.startsWith(httpsUrlPrefix))
		    		&& !trimmedUrl.contains("?snc=") 
		    		&& !trimmedUrl.contains("&snc=")) {
		    	String nonce = newNonce();
		    	// ".../a?x=1" becomes ".../a?x=1&snc=<nonce>" and ".../a" becomes
		    	// ".../a?snc=<nonce>". The trimmed text is returned only when a nonce was added.
		    	if (trimmedUrl.contains("?")) {
		            url = trimmedUrl + "&" + "snc" + "=" + nonce;
		            
		    	} else {
		            url = trimmedUrl + "?" + "snc" + "=" + nonce;
		    	}
		    }
			return url;
		   
		} else if (url!=null && (url.startsWith("http://localhost:"+WebServerConfig.getHTTPPort())
								|| url.startsWith("https://localhost:"+WebServerConfig.getHTTPSPort()))) {
			String nonce = newNonce();
			
			// Replaces the existing value up to the next ampersand: "?snc=old&x=1" becomes
			// "?snc=<nonce>&x=1", and "&snc=old" at the end becomes "&snc=<nonce>". A URL without
			// snc gets one appended.
			String testString= "?snc=";
			if (!url.contains(testString)) {
				testString= "&snc=";
				if (!url.contains(testString))
				testString = null;
			}
			
			if (testString!=null) {
				int index = url.indexOf(testString);
				index=index+testString.length();
				int amp = url.indexOf("&", index);
				if (amp<0)
					url=(String)url.subSequence(0,index)+nonce;
				else {
					String firstPart = (String)url.subSequence(0,index)+nonce;
					url=firstPart+url.substring(amp, url.length());
				}
			} else 	{// if url does not contain key - just add it
				if (url.contains("?")) {
		            url = url + "&snc=" + nonce;
		            
		    	} else {
		            url = url + "?snc=" + nonce;
		    	}
			}
		}
		return url;
	}
	
	/**
	 * Entries stay in the registry until they are removed here or cleared, so a session id stays
	 * allowed for as long as it is registered.
	 */
	public static void removeSessionRegistry (String sessionID) {
		sessionRegistry.remove(sessionID);
	}
	
	public static int sessionRegistryCount () {
		return sessionRegistry.size();
	}

	public static void clearSessionRegistry () {
		sessionRegistry.clear();
	}
	
	private static String getSessionId(HttpServletRequest request) {
		String sessionId;
		try {
			// getSession() creates a session when none exists, so the id is normally present. It
			// throws IllegalStateException when a session must be created after the response is
			// committed, which is treated here as no session.
			sessionId = request.getSession().getId();
		} catch (IllegalStateException e) {
			sessionId = null;
		}
		return sessionId;
	}

	private static void logRequest(HttpServletRequest request, String sessionId, String nonceId) {
		String message = String.format("* %s...method: %s...sessionId:%s...nonceId:%s", 
				                       request.getRequestURI(), request.getMethod(), mask(sessionId), mask(nonceId));
		logger.fine(message);
	}

	// Hides session ids and nonces in log output.
	private static String mask(String value) {
		return value == null ? null : "***";
	}

	private static String getNonceParameter(HttpServletRequest request) {
		String nonceId = null;
		if ("GET".equalsIgnoreCase(request.getMethod())) {
			nonceId = request.getParameter("snc");
		}
		return nonceId;
	}

	private static void registerSession(String sessionID) {
		sessionRegistry.add(sessionID);
	}
}
