/*
 * Stand-in for the host's web service addresses: the sign-in service address comes from the
 * system property login.endpoint and points at this machine by default.
 */
package com.mathworks.mlwebservices;

public final class WSEndPoints {
    private WSEndPoints() {
    }

    public static String getLoginWSEndPoint() {
        return System.getProperty("login.endpoint", "https://localhost/login");
    }
}
