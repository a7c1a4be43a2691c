/*
 * Stand-in for the file web service client's request to create a folder (the service is a server that can't be had here).
 */
package com.mathworks.webservices.gds.model.fileaccess;

import com.mathworks.webservices.gds.model.Resource;

public class FolderCreateRequest {
    private Resource resource;

    public FolderCreateRequest withResource(Resource resource) {
        this.resource = resource;
        return this;
    }
}
