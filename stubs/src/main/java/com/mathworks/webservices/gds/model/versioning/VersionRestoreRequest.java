/*
 * Stand-in for the file web service client's request to restore a version of a file (the service is a server that can't be had here).
 */
package com.mathworks.webservices.gds.model.versioning;

import com.mathworks.webservices.gds.model.Resource;

public class VersionRestoreRequest {
    private Resource resource;
    private Integer versionLabel;
    private boolean createNewVersion;

    public VersionRestoreRequest withResource(Resource resource) {
        this.resource = resource;
        return this;
    }

    public VersionRestoreRequest withVersionLabel(Integer versionLabel) {
        this.versionLabel = versionLabel;
        return this;
    }

    public VersionRestoreRequest withCreateNewVersion(boolean createNewVersion) {
        this.createNewVersion = createNewVersion;
        return this;
    }
}
