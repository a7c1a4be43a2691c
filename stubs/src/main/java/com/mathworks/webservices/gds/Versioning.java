/*
 * Stand-in for the file web service client's version operations (the service is a server that can't be had here).
 */
package com.mathworks.webservices.gds;

import com.mathworks.webservices.gds.model.versioning.VersionListRequest;
import com.mathworks.webservices.gds.model.versioning.VersionListResponse;
import com.mathworks.webservices.gds.model.versioning.VersionRestoreRequest;
import com.mathworks.webservices.gds.model.versioning.VersionRestoreResponse;

public interface Versioning {
    VersionListResponse listVersions(VersionListRequest request);

    VersionRestoreResponse restoreVersion(VersionRestoreRequest request);
}
