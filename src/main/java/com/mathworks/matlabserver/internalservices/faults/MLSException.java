/*
 * Unchecked exception that holds a MessageFaultDO, built or supplied at construction, so a fault
 * code and message travel with the exception. FaultUtils.convert just returns that object.
 */
package com.mathworks.matlabserver.internalservices.faults;

/**
 * Base MLS Exception
 */
public class MLSException extends RuntimeException {

    private final MessageFaultDO messageFault;

    /**
     * t must be non-null because its message is read at once. If t is an MLSException its fault
     * code is carried over; otherwise GENERAL_SERVER_FAULT_CODE is used. The fault takes t's
     * message.
     */
    public MLSException(Throwable t) {
        super(t.getMessage(),t);
        String message = t.getMessage();
        String faultCode = null;
        if (t instanceof MLSException) {
            MLSException e = (MLSException)t;
            faultCode = e.getFaultCode();
        } else {
            faultCode = FaultCodes.GENERAL_SERVER_FAULT_CODE;
        }
        messageFault = new MessageFaultDO(faultCode, message);
    }

    /**
     * Picks the code the same way as the constructor above, but the fault uses the given message.
     * A null t gives the general code.
     */
    public MLSException(String message, Throwable t) {
        super(message,t);
        String faultCode = null;
        if (t instanceof MLSException) {
            MLSException e = (MLSException)t;
            faultCode = e.getFaultCode();
        } else {
            faultCode = FaultCodes.GENERAL_SERVER_FAULT_CODE;
        }
        messageFault = new MessageFaultDO(faultCode,message);
    }

    public MLSException(String faultCode, String message, Throwable t) {
        super(message,t);
        messageFault = new MessageFaultDO(faultCode,message);
    }
    public MLSException(String faultCode, String message) {
        super(message);
        messageFault = new MessageFaultDO(faultCode,message);
    }

    public MLSException(MessageFaultDO messageFault, Throwable t) {
        super(messageFault != null ? messageFault.getMessage() : null, t);
        this.messageFault = messageFault;
    }

    /**
     * No message reaches the superclass, so getMessage returns null here even when messageFault
     * has one.
     */
    public MLSException(MessageFaultDO messageFault) {
        this.messageFault = messageFault;
    }

    public MessageFaultDO getMessageFault() {
        return messageFault;
    }

    /**
     * Returns null when no fault was set, as when a null MessageFaultDO is passed to the last two
     * constructors.
     */
    public String getFaultCode() {
        String faultCode = null;
        if (this.messageFault != null) {
            faultCode = this.messageFault.getFaultCode();
        }
        return faultCode;
    }

    @Override
    public String toString() {
        return "**MLSException**\n faultCode: " + this.getFaultCode() + "\n" + super.toString();
    }
}
