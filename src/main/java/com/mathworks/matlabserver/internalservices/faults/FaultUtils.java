package com.mathworks.matlabserver.internalservices.faults;

import java.util.concurrent.TimeoutException;
import java.util.logging.Logger;

/**
 * The purpose of this class is to transform different exceptions into a more general standard
 * that can be reported back to the client (where the specific exception type may not matter).
 */
public class FaultUtils {
    private static Logger logger = Logger.getLogger(FaultUtils.class.getName());

    /**
     * Creates a fault from an exception thrown.
     */
    public static MessageFaultDO create(Exception e) {
        // Returns null when e is null. It also returns null for a timeout, whether direct or as
        // the immediate cause, unless an MLSException supplies its own fault. The MLSException
        // check comes first, so its fault wins even when its cause is a TimeoutException.
        MessageFaultDO messageFault = null;
        if (e != null) {
            if (e instanceof MLSException) {
                messageFault = convert((MLSException)e);
            }
            if (messageFault == null && !isTimeoutException(e)) {
                messageFault = new MessageFaultDO();
                messageFault.setFaultCode(FaultCodes.GENERAL_SERVER_FAULT_CODE);
                // Only one level of cause is unwrapped. The message may be null.
                if (e.getCause() != null) {
                    messageFault.setMessage(e.getCause().getMessage());
                } else {
                    messageFault.setMessage(e.getMessage());
                }
            }
        }
        return messageFault;
    }



    /**
     * Creates a fault from a given message.
     */
    public static MessageFaultDO create(String message) {
        MessageFaultDO messageFault = new MessageFaultDO();
        messageFault.setFaultCode(FaultCodes.GENERAL_SERVER_FAULT_CODE);
        messageFault.setMessage(message);

        return messageFault;
    }


    /**
     * Converts a MLSException into a messageFault. This is really just an extract.
     */
    public static MessageFaultDO convert(MLSException exception) {
        // May return null when the exception was built without a fault. A null exception throws
        // NullPointerException.
        return exception.getMessageFault();
    }


    /**
     * Create a response appropriate for this exception.
     *
     * @param ex The exception upon which the response will be based.
     * @return The response to give to the client.
     */
    public static String createResponse(Exception ex) {

        // Returns an empty string for anything that is not a timeout. For a timeout wrapped as a
        // cause, the wrapper's message is returned, not the cause's.
        String result = "";

        if (isTimeoutException(ex)) {
            logger.info("Creating response for TimeoutException with message " + ex.getMessage());
            result = ex.getMessage();
        }
        return result;
    }


    public static boolean isTimeoutException(Exception ex) {
        // ex must be non-null. Only the immediate cause is inspected.
        return (ex instanceof TimeoutException) ||
               (ex.getCause() instanceof TimeoutException);
    }
}
