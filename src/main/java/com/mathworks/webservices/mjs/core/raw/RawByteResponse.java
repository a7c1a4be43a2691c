/*
 * Carries a non-XML answer as mutable bean fields: the body bytes, their declared length and the
 * content type, all filled by setters.
 */
package com.mathworks.webservices.mjs.core.raw;

/**
 * An answer of the service that is no XML document: its bytes, length and content type.
 */
public class RawByteResponse {

    private byte[] responseBody;
    /**
     * Starts at -1, so a length that was never set is told apart from a zero-length body.
     */
    private long contentLength = -1;
    private String contentType;

    public byte[] getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(byte[] responseBody) {
        this.responseBody = responseBody;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
