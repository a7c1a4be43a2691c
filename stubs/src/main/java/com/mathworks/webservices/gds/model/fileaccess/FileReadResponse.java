/*
 * Stand-in for the file web service client's answer to a file read (the service is a server that can't be had here).
 */
package com.mathworks.webservices.gds.model.fileaccess;

public class FileReadResponse {
    private byte[] responseBody;

    public byte[] getResponseBody() {
        return responseBody;
    }
}
