/*
 * Stand-in for the host's cloud center web service client (not rebuilt here): when a cluster shuts down.
 */
package com.mathworks.webservices.clients.cloudcenter;

public enum TerminationPolicy {
    NEVER,
    FIXED_DURATION,
    MATLAB_SESSION_END,
    ON_QUEUE_IDLE
}
