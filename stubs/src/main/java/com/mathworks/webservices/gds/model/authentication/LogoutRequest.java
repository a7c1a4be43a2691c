/*
 * Stand-in for the file web service client's sign-out request (the service is a server that can't be had here).
 */
package com.mathworks.webservices.gds.model.authentication;

public class LogoutRequest {
}
