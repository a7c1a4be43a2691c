/*
 * Finds the local machine's host name once and caches it in a static field for all later calls.
 * The first call runs a lookup on a separate worker thread and waits at most the configured number
 * of seconds. A null or empty result falls back to the JDK's canonical name for the local host,
 * and if that throws, to "localhost". reverseDnsLookup queries the DNS PTR record for the local
 * address through JNDI and returns null on any failure.
 */
package com.mathworks.matlabserver.connectorcommon.util;

import com.mathworks.matlabserver.connectorcommon.embeddedwebserver.WebServerConfig;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 *  Helper class that delegates hostname retrieval to a 
 *  thread that runs a reverse DNS lookup operation bounded 
 *  by a timeout.
 * <p>
 * This class uses reverse DNS lookup to retrieve the
 * hostname from the IP address.
 * If that fails, it will try Java's InetAddress.getLocalHost().getCanonicalHostName().
 * <p>
 */
public class HostNameRetriever {
    
    private final static Logger logger = Logger.getLogger(HostNameRetriever.class.getName());

    /**
     * Guards the first lookup so that concurrent first callers don't each start one.
     */
    private final static Object lock = new Object();
    
    private static  String hostName = null;

    /**
     * Get the hostname of the local machine.
     *
     * @return the local hostname of the server.
     */
    public static String getHostName( ) {
    
        if (hostName == null) {
            synchronized (lock) {
                // Rechecked under the lock so that threads which waited for it reuse the name
                // found by the thread that held it.
                if (hostName == null) {   
                    hostName = retrieveHostName();
                    // An empty string counts as a failed lookup, the same as null.
                    if (hostName == null || hostName.equals("")) {
                        hostName = resolveLocalHostName();
                    }
                    logger.log(Level.INFO,  "Host name found.", hostName);
                }
            }
        }
    
        return hostName;
    }
    
    private static String resolveLocalHostName() {

        String hostNameResult = null;
        try {
            // reverse DNS lookup failed so we fall 
            // back to InetAddress.getLocalHost().getCanonicalHostName()
            InetAddress inetAddress = InetAddress.getLocalHost();
            // getCanonicalHostName returns the textual IP address when no name can be found, so
            // this path usually yields a value without throwing.
            hostNameResult = inetAddress.getCanonicalHostName();
        } catch (Exception ex) {
            hostNameResult = "localhost";
            logger.log(Level.WARNING,  "Failed to retrieve hostname. Default to 'localhost'.", ex);
        }
        return hostNameResult;
    }

    private static String retrieveHostName( ) {

        String hostNameResult = null;

        try {
            // Run the lookup on a separate thread so it is bounded by
            // WebServerConfig.getHostNameRetrieverTimeOut() seconds.
            HostNameThreadFactory createThread = new HostNameThreadFactory();

            Future<String> future
                    = Executors.newSingleThreadExecutor(createThread).
                    submit(new ReverseDnsLookupTask());

            // A timeout, an interruption or an exception from the task lands in the catch and
            // leaves the result null, which sends getHostName to its fallback.
            hostNameResult = future.get(WebServerConfig.getHostNameRetrieverTimeOut(), TimeUnit.SECONDS);

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Failed to retrieve host name.", ex);
        }

        return hostNameResult;
    }

    /**
     * Check for the host name by using a reverse DNS lookup.
     */
    static String reverseDnsLookup() {

        String hostNameResult = null;

        try {
                        
            Hashtable environment = new Hashtable();
            // Selects the JDK's DNS provider for JNDI so that getAttributes queries DNS directly.
            environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.dns.DnsContextFactory");
            DirContext dirContext = new InitialDirContext(environment);

            InetAddress inetAddress = InetAddress.getLocalHost();
            String hostIpAddressString = inetAddress.getHostAddress();
            
            // reverse the ip address for reverse dns lookup
            List octets = new ArrayList();
            // Splits the dotted address into octets and reverses them: a.b.c.d becomes
            // d.c.b.a.in-addr.arpa, the name under which PTR records are stored.
            for (StringTokenizer tok = new StringTokenizer(hostIpAddressString, ".");
                 tok.hasMoreElements();) {
                octets.add(tok.nextToken());
            }
            Collections.reverse(octets);
            StringBuilder buf = new StringBuilder();
            for (Iterator i = octets.iterator(); i.hasNext();) {
                buf.append(i.next()).append(".");
            }
            buf.append("in-addr.arpa");
            
            Attributes attributes = dirContext.getAttributes(buf.toString(), new String[]{ "PTR" });
            NamingEnumeration attributeEnum = attributes.getAll();
            // Takes the first value of the first attribute that has one; attributes with no values
            // are skipped.
            while (attributeEnum.hasMoreElements()) {
                Attribute attribute = (Attribute) attributeEnum.next();
                Enumeration deepEnum = attribute.getAll();
                if (deepEnum == null) {
                    continue;
                }
                if (!deepEnum.hasMoreElements()) {
                    continue;
                }
                
                String nextElement = deepEnum.nextElement().toString();
                // A fully qualified DNS name ends with a root dot, which is removed from the host
                // name.
                if (nextElement.endsWith(".")) {
                    nextElement = nextElement.substring(0, nextElement.length() - 1);
                }
                hostNameResult = nextElement;
                break;
            }
            
            //Close the context when we're done  
            dirContext.close();
            
        } catch (Exception ex) {
            // do not log as this step is expected to fail sometimes.
        }

        // Null when no PTR value was found or any step threw.
        return hostNameResult;
    }
}
