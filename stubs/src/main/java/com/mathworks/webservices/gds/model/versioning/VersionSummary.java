/*
 * Stand-in for the file web service client's entry for a version in a listing (the service is a server that can't be had here).
 */
package com.mathworks.webservices.gds.model.versioning;

import java.util.Date;

public class VersionSummary {
    private Integer versionLabel;
    private Date createdDate;

    public Integer getVersionLabel() {
        return versionLabel;
    }

    public Date getCreatedDate() {
        return createdDate;
    }
}
