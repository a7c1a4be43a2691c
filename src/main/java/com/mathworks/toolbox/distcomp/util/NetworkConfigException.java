/*
 * Signals a network configuration problem during service start-up, as a ServiceStarterException
 * carrying a message ID and an optional cause.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;

/**
 * Exception to signal a problem with the network configuration.
 *
 */
public class NetworkConfigException extends ServiceStarterException {
    /**
     * Constructor for when there is no underlying cause.
     *
     * @param messageID The messageID of the failed entry process.
     * @see   ServiceStarterException#ServiceStarterException(BaseMsgID)
     */
    public NetworkConfigException(final BaseMsgID messageID) {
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
    public NetworkConfigException(final BaseMsgID messageID,
                                  final Throwable throwable) {
        // LocalNetworkInfo uses this form to attach the UnknownHostException or
        // MalformedURLException behind a failed host-name check, so the original error travels
        // with the message ID.
        super(messageID, throwable);
    }

    /**
     * This is a generic unknown host exception, using more specific constructors 
     * is always encouraged.
     *
     * @param throwable Related to the error.
     */
    public NetworkConfigException(final Throwable throwable) {
        // Generic message: hostname or port could not be resolved
        super(new mjs.UnresolvedHostnameOrPort(), throwable);
    }
}
