/*
 * Stand-in for the file web service client's version operations on a client (the service is a server that can't be had here).
 */
package com.mathworks.webservices.gds.impl;

import com.mathworks.webservices.gds.GDSClientImpl;
import com.mathworks.webservices.gds.Versioning;
import com.mathworks.webservices.gds.model.versioning.VersionListRequest;
import com.mathworks.webservices.gds.model.versioning.VersionListResponse;
import com.mathworks.webservices.gds.model.versioning.VersionRestoreRequest;
import com.mathworks.webservices.gds.model.versioning.VersionRestoreResponse;

public class VersioningImpl implements Versioning {
    private final GDSClientImpl client;

    public VersioningImpl(GDSClientImpl client) {
        this.client = client;
    }

    @Override
    public VersionListResponse listVersions(VersionListRequest request) {
        throw client.unavailable();
    }

    @Override
    public VersionRestoreResponse restoreVersion(VersionRestoreRequest request) {
        throw client.unavailable();
    }
}
