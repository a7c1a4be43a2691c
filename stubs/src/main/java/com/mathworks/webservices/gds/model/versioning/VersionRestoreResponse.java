/*
 * Stand-in for the file web service client's answer to a version restore (the service is a server that can't be had here).
 */
package com.mathworks.webservices.gds.model.versioning;

public class VersionRestoreResponse {
    private Integer versionLabel;

    public Integer getVersionLabel() {
        return versionLabel;
    }
}
