/*
 * Stand-in for the host's cloud center web service client (not rebuilt here): a message of the service for the user.
 */
package com.mathworks.webservices.clients.cloudcenter;

public class CloudCenterMessage {
}
