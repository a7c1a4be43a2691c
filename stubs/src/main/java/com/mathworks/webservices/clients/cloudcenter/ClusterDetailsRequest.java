/*
 * Stand-in for the host's cloud center web service client (not rebuilt here): asks for the details of one cluster.
 */
package com.mathworks.webservices.clients.cloudcenter;

public class ClusterDetailsRequest extends ClusterRequest {
}
