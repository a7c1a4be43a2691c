/*
 * Stand-in for the file web service client's path of a file or folder in the user's store (the service is a server that can't be had here).
 */
package com.mathworks.webservices.gds.model;

public class Resource {
    private String path;

    public void setPath(String path) {
        this.path = path;
    }

    public Resource withPath(String path) {
        this.path = path;
        return this;
    }
}
