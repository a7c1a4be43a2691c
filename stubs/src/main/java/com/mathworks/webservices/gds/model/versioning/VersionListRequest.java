/*
 * Stand-in for the file web service client's request to list a file's versions (the service is a server that can't be had here).
 */
package com.mathworks.webservices.gds.model.versioning;

import com.mathworks.webservices.gds.model.Resource;

public class VersionListRequest {
    private Resource resource;

    public VersionListRequest withResource(Resource resource) {
        this.resource = resource;
        return this;
    }
}
