/*
 * Stand-in for the file web service client's request to replace a file's content (the service is a server that can't be had here).
 */
package com.mathworks.webservices.gds.model.fileaccess;

import com.mathworks.webservices.gds.model.Resource;

public class FileUpdateRequest {
    private Resource resource;
    private String contentType;
    private byte[] content;

    public FileUpdateRequest withResource(Resource resource) {
        this.resource = resource;
        return this;
    }

    public FileUpdateRequest withContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public FileUpdateRequest withContent(byte[] content) {
        this.content = content;
        return this;
    }
}
