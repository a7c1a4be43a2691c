/*
 * Stand-in for the host's cloud center web service client (not rebuilt here): the answer to a start.
 */
package com.mathworks.webservices.clients.cloudcenter;

public class StartClusterResponse extends CloudCenterResponse {
}
