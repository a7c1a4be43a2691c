/*
 * Decides whether a servlet request may proceed, using static settings that initialize replaces.
 * isAllowed passes a request when restriction is off, when it is local, or when RequestListMatcher
 * matches it against the parsed allowed hosts. A local request needs both a loopback remote
 * address and a request URL starting with a localhost prefix. Until initialize runs, the prefix
 * list is empty, so no request counts as local.
 */
package com.mathworks.matlabserver.connectorcommon.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * Helper class for determining if a request is from localhost
 * or from an allowed remote host. The remote address must be a loopback
 * address and the request URL is compared against known localhost prefixes.
 *
 */
public class LocalhostCheckHelper
{
	/**
	 * Defaults to true, so before initialize a request passes only through the allowed-hosts
	 * check, whose list starts empty.
	 */
	private static boolean restrictToLocalhost = true;
	private static int port = 0;
	private static List allowedHosts = new ArrayList();
	private static List localhostPrefixes = new ArrayList();
	
	public static void initialize(boolean restrictToLocalhost, String allowedHostsStr, int port) {
		LocalhostCheckHelper.restrictToLocalhost = restrictToLocalhost;
		LocalhostCheckHelper.port = port;
		allowedHosts = RequestListMatcher.parseList(allowedHostsStr);
		localhostPrefixes = defaultLocalhostPrefixes();
	}
	
	public static boolean isAllowed (ServletRequest servletRequest) {
        return !restrictToLocalhost 
        		|| isFromLocalhost(servletRequest)
        		|| RequestListMatcher.matchesAnyHost(allowedHosts, servletRequest);
	}
	 
	public static boolean isFromLocalhost (ServletRequest servletRequest) {
		// The cast to HttpServletRequest is evaluated only after the loopback check succeeds.
		return isLoopbackAddress(servletRequest.getRemoteAddr())
				&& isFromLocalhost(((HttpServletRequest) servletRequest).getRequestURL().toString());
	}

	private static boolean isLoopbackAddress (String remoteAddr) {
		if (remoteAddr == null || remoteAddr.length() == 0) {
			return false;
		}
		try {
			return InetAddress.getByName(remoteAddr).isLoopbackAddress();
		} catch (UnknownHostException e) {
			return false;
		}
	}
    
    public static boolean isFromLocalhost (String requestUrl) {
    		return startsWithAny(requestUrl, localhostPrefixes);
	}
    
    private static List defaultLocalhostPrefixes () {
        return Arrays.asList(
        		"http://localhost:", 
        		"http://127.0.0.1:",
        		"https://localhost:",
        		"https://127.0.0.1:"
        		);	
    }

    private static boolean startsWithAny (String url, List prefixes) {
	    	if (url == null || prefixes == null) {
	    		return false;
	    	}
    		Iterator iter = prefixes.iterator();
    		while (iter.hasNext()) {
    			String prefix = (String) iter.next();
    			if (url.startsWith(prefix)) {
    				return true;
    			}
    		}
    		return false;
    }
}
