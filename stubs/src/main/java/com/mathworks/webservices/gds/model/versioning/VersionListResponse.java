/*
 * Stand-in for the file web service client's answer to a version listing (the service is a server that can't be had here).
 */
package com.mathworks.webservices.gds.model.versioning;

import java.util.List;

public class VersionListResponse {
    private List<VersionSummary> versions;

    public List<VersionSummary> getVersions() {
        return versions;
    }
}
