/*
 * Stand-in for the host's cloud center web service client (not rebuilt here): the answer to a stop.
 */
package com.mathworks.webservices.clients.cloudcenter;

public class StopClusterResponse extends CloudCenterResponse {
}
