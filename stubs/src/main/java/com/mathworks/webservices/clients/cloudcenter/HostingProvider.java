/*
 * Stand-in for the host's cloud center web service client (not rebuilt here): who runs a cluster's machines.
 */
package com.mathworks.webservices.clients.cloudcenter;

public enum HostingProvider {
    MATHWORKS
}
