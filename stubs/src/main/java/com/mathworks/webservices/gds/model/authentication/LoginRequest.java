/*
 * Stand-in for the file web service client's sign-in request with the user's token (the service is a server that can't be had here).
 */
package com.mathworks.webservices.gds.model.authentication;

public class LoginRequest {
    private String token;

    public LoginRequest withToken(String token) {
        this.token = token;
        return this;
    }
}
