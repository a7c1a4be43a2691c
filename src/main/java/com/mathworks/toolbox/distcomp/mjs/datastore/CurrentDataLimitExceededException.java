package com.mathworks.toolbox.distcomp.mjs.datastore;

/**
 * Exception type thrown when the remote VM cannot complete an invocation
 * because of limited heap memory.
 */
public class CurrentDataLimitExceededException extends Exception {
    /**
     * Extends Exception directly, so handlers for DataStoreException do not catch it.
     */
    public CurrentDataLimitExceededException() {
        super("Remote VM does cannot complete this invocation at this time because of limited heap memory");
    }
}
