/*
 * An XML-bound bean for one error: the failing record's uuid, the service's error code and its
 * message.
 */
package com.mathworks.webservices.mjs.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The error for one record of a vectorized request, or for a whole request that failed:
 * the record's uuid, the service's error code and its message.
 */
@XmlRootElement
public class ErrorReturn {
    private String uuid;
    private String errorCode;
    private String message;

    /**
     * JAXB needs this no-argument constructor to create instances when reading XML; removing it
     * breaks unmarshalling.
     */
    public ErrorReturn() {
    }

    /**
     * Fills all three fields at once for errors built in code rather than read from XML.
     */
    public ErrorReturn(String uuid, String errorCode, String message) {
        this.uuid = uuid;
        this.errorCode = errorCode;
        this.message = message;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
