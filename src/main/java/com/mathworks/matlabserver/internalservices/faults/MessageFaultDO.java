/*
 * Holds a fault code and a message text that go back to a client. The no-argument constructor and
 * the setters allow the fields to be filled one at a time, and the static factory makes code-only
 * faults. equals and hashCode use both strings and handle nulls, and toString prints both in
 * quotes.
 */
package com.mathworks.matlabserver.internalservices.faults;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;

import java.io.Serializable;

/**
 * A fault reported back to the client: one of the FaultCodes and a message.
 */
@ExposeClass
public class MessageFaultDO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String faultCode;
    private String message;

    public MessageFaultDO() {
    }

    public MessageFaultDO(String faultCode, String message) {
        this.faultCode = faultCode;
        this.message = message;
    }

    /**
     * A fault with the given code and no message.
     */
    public static MessageFaultDO newInstanceWithFaultCode(String faultCode) {
        // The message stays null, so for a code X, toString gives MessageFaultDO{faultCode='X',
        // message='null'}.
        return new MessageFaultDO(faultCode, null);
    }

    public String getFaultCode() {
        return faultCode;
    }

    public void setFaultCode(String faultCode) {
        this.faultCode = faultCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because this compares getClass, a subclass instance such as FileServiceMessageFaultDO
        // never equals a plain MessageFaultDO, even when the code and message match.
        if (o == null || getClass() != o.getClass()) return false;

        MessageFaultDO that = (MessageFaultDO) o;

        if (faultCode != null ? !faultCode.equals(that.faultCode) : that.faultCode != null) return false;
        if (message != null ? !message.equals(that.message) : that.message != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = faultCode != null ? faultCode.hashCode() : 0;
        result = 31 * result + (message != null ? message.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MessageFaultDO{faultCode='" + faultCode + "', message='" + message + "'}";
    }
}
