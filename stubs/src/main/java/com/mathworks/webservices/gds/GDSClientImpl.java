/*
 * Stand-in for the file web service client (the service is a server that can't be had here): no
 * service answers, so signing in and every file operation fail as a client error naming the end
 * point.
 */
package com.mathworks.webservices.gds;

import com.mathworks.webservices.client.core.ClientConfiguration;
import com.mathworks.webservices.client.core.MathWorksClientException;
import com.mathworks.webservices.gds.model.authentication.LoginRequest;
import com.mathworks.webservices.gds.model.authentication.LogoutRequest;
import com.mathworks.webservices.gds.model.fileaccess.FileAttributesReadRequest;
import com.mathworks.webservices.gds.model.fileaccess.FileAttributesReadResponse;
import com.mathworks.webservices.gds.model.fileaccess.FileCreateRequest;
import com.mathworks.webservices.gds.model.fileaccess.FileDeleteRequest;
import com.mathworks.webservices.gds.model.fileaccess.FileReadRequest;
import com.mathworks.webservices.gds.model.fileaccess.FileReadResponse;
import com.mathworks.webservices.gds.model.fileaccess.FileUpdateRequest;
import com.mathworks.webservices.gds.model.fileaccess.FolderCreateRequest;
import com.mathworks.webservices.gds.model.fileaccess.FolderDeleteRequest;
import com.mathworks.webservices.gds.model.fileaccess.FolderListRequest;
import com.mathworks.webservices.gds.model.fileaccess.FolderListResponse;
import com.mathworks.webservices.gds.model.fileaccess.MoveRequest;

/**
 * Nothing here reaches a service: sign-in, sign-out and every file operation throw a client
 * exception naming the endpoint, whereas the real client sends each request to the service. The
 * configuration, client string and locale are stored but never read, and the session id is only
 * what setSessionId stored.
 */
public class GDSClientImpl implements GDSClient {
    private final ClientConfiguration configuration;
    private String endpoint;
    private String clientString;
    private String locale;
    private String sessionId;

    public GDSClientImpl(ClientConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public void setClientString(String clientString) {
        this.clientString = clientString;
    }

    @Override
    public void setLocale(String locale) {
        this.locale = locale;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public void login(LoginRequest request) {
        throw unavailable();
    }

    @Override
    public void logout(LogoutRequest request) {
        throw unavailable();
    }

    public MathWorksClientException unavailable() {
        return new MathWorksClientException("No file web service answers at " + endpoint);
    }

    @Override
    public FileAccess getFileAccess() {
        return new FileAccess() {
            public void createFolder(FolderCreateRequest request) { throw unavailable(); }
            public void createFile(FileCreateRequest request) { throw unavailable(); }
            public void updateFile(FileUpdateRequest request) { throw unavailable(); }
            public void deleteFolder(FolderDeleteRequest request) { throw unavailable(); }
            public void deleteFile(FileDeleteRequest request) { throw unavailable(); }
            public FileReadResponse readFile(FileReadRequest request) { throw unavailable(); }
            public FileAttributesReadResponse readFileAttributes(FileAttributesReadRequest request) { throw unavailable(); }
            public FolderListResponse listFolder(FolderListRequest request) { throw unavailable(); }
            public void move(MoveRequest request) { throw unavailable(); }
        };
    }
}
