/*
 * Stand-in for the file web service client's request to list a folder (the service is a server that can't be had here).
 */
package com.mathworks.webservices.gds.model.fileaccess;

import com.mathworks.webservices.gds.model.Resource;

public class FolderListRequest {
    private Resource resource;

    public FolderListRequest withResource(Resource resource) {
        this.resource = resource;
        return this;
    }
}
