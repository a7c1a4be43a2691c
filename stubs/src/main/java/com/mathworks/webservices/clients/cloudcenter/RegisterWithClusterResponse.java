/*
 * Stand-in for the host's cloud center web service client (not rebuilt here): the answer to a registration.
 */
package com.mathworks.webservices.clients.cloudcenter;

public class RegisterWithClusterResponse extends CloudCenterResponse {
}
