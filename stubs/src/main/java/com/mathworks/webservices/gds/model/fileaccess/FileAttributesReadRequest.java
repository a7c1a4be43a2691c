/*
 * Stand-in for the file web service client's request for a file's attributes (the service is a server that can't be had here).
 */
package com.mathworks.webservices.gds.model.fileaccess;

import com.mathworks.webservices.gds.model.Resource;

public class FileAttributesReadRequest {
    private Resource resource;

    public FileAttributesReadRequest withResource(Resource resource) {
        this.resource = resource;
        return this;
    }
}
