/*
 * Stand-in for the file web service client's request to delete a file (the service is a server that can't be had here).
 */
package com.mathworks.webservices.gds.model.fileaccess;

import com.mathworks.webservices.gds.model.Resource;

public class FileDeleteRequest {
    private Resource resource;

    public FileDeleteRequest withResource(Resource resource) {
        this.resource = resource;
        return this;
    }
}
