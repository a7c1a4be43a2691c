/*
 * Stand-in for the host's web service addresses: the sign-in and cloud console service addresses
 * come from the system properties login.endpoint and cloudconsole.endpoint and point at this
 * machine by default.
 */
package com.mathworks.mlwebservices;

public final class WSEndPoints {
    private WSEndPoints() {
    }

    public static String getLoginWSEndPoint() {
        return System.getProperty("login.endpoint", "https://localhost/login");
    }

    public static String getCloudConsoleEndPoint() {
        return System.getProperty("cloudconsole.endpoint", "https://localhost/cloudconsole");
    }
}
