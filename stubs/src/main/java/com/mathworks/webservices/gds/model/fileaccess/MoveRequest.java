/*
 * Stand-in for the file web service client's request to move a file or folder (the service is a server that can't be had here).
 */
package com.mathworks.webservices.gds.model.fileaccess;

import com.mathworks.webservices.gds.model.Resource;

public class MoveRequest {
    private Resource source;
    private Resource target;

    public MoveRequest withSource(Resource source) {
        this.source = source;
        return this;
    }

    public MoveRequest withTarget(Resource target) {
        this.target = target;
        return this;
    }
}
