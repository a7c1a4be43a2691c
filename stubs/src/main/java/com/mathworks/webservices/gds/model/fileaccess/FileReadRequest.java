/*
 * Stand-in for the file web service client's request to read a file, or one of its versions (the service is a server that can't be had here).
 */
package com.mathworks.webservices.gds.model.fileaccess;

import com.mathworks.webservices.gds.model.Resource;

public class FileReadRequest {
    private Resource resource;
    private Integer versionLabel;

    public FileReadRequest withResource(Resource resource) {
        this.resource = resource;
        return this;
    }

    public FileReadRequest withVersionLabel(Integer versionLabel) {
        this.versionLabel = versionLabel;
        return this;
    }
}
