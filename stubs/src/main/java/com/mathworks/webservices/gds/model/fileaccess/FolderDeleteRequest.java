/*
 * Stand-in for the file web service client's request to delete a folder (the service is a server that can't be had here).
 */
package com.mathworks.webservices.gds.model.fileaccess;

import com.mathworks.webservices.gds.model.Resource;

public class FolderDeleteRequest {
    private Resource resource;

    public FolderDeleteRequest withResource(Resource resource) {
        this.resource = resource;
        return this;
    }
}
