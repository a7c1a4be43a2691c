/*
 * Adapts either a stream with a caller-given length or a byte array into a Commons HttpClient
 * request entity, whose body is copied straight to the output stream when the request is written.
 */
package com.mathworks.webservices.mjs.core.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.io.IOUtils;

public class RequestContent implements RequestEntity{
    private InputStream contentStream;
    /**
     * For the byte-array constructor this equals the array length; for the stream constructor it
     * is whatever the caller passes and is not checked against the stream.
     */
    long contentLength;
    private String contentType;
    
    public RequestContent(InputStream content, long contentLength, String contentType) {
        this.contentStream = content;
        this.contentLength = contentLength;
        this.contentType = contentType;
    }
    
    public RequestContent(byte[] requestContent, String contentType) {
        this.contentStream = new ByteArrayInputStream(requestContent);
        this.contentLength = requestContent.length;
        this.contentType = contentType;
    }

    @Override
    public boolean isRepeatable() {
        // Reported as not repeatable because writeRequest reads the single stream once and never
        // resets it.
        return false;
    }

    @Override
    public void writeRequest(OutputStream out) throws IOException {
        IOUtils.copy(contentStream, out);
    }

    @Override
    public long getContentLength() {
        return contentLength;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

}
