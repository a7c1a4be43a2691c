/*
 * Stand-in for the file web service client's request to create a file (the service is a server that can't be had here).
 */
package com.mathworks.webservices.gds.model.fileaccess;

import com.mathworks.webservices.gds.model.Resource;

public class FileCreateRequest {
    private Resource resource;
    private String contentType;
    private byte[] content;

    public FileCreateRequest withResource(Resource resource) {
        this.resource = resource;
        return this;
    }

    public FileCreateRequest withContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public FileCreateRequest withContent(byte[] content) {
        this.content = content;
        return this;
    }
}
