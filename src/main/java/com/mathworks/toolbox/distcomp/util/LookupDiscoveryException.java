/*
 * A ServiceStarterException subtype for service start-up failures caused by discovery. Both
 * constructors pass the message ID, and the cause when one is given, straight to the superclass,
 * so the type itself is what lets callers tell this failure apart.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.resource_core.BaseMsgID;

/**
 * Exception to signal failure in starting the service because discovery
 * failed. 
 *
 */
public class LookupDiscoveryException extends ServiceStarterException {
    /**
     * Constructor for when there is no underlying cause.
     *
     * @param messageID The messageID of the failed entry process.
     * @see   ServiceStarterException#ServiceStarterException(BaseMsgID)
     */
    public LookupDiscoveryException(final BaseMsgID messageID) {
        super(messageID);
    }

    /**
     * Constructor for when there is an underlying <code>Throwable</code> source
     * for this problem.
     *
     * @param messageID The messageID of the failed entry process.
     * @param throwable The root cause of the failure.
     * @see   ServiceStarterException#ServiceStarterException(BaseMsgID,Throwable)
     */
    public LookupDiscoveryException(final BaseMsgID messageID,
                                    final Throwable throwable) {
        super(messageID, throwable);
    }
}
