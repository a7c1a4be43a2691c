/*
 * Callable wrapper around HostNameRetriever.reverseDnsLookup, so the lookup can be submitted to an
 * executor and run on another thread.
 */
package com.mathworks.matlabserver.connectorcommon.util;

import java.util.concurrent.Callable;

/**
 * Looks up the host name of this machine's address in the DNS; null when that fails.
 */
class ReverseDnsLookupTask implements Callable<String> {

    @Override
    public String call() {
        return HostNameRetriever.reverseDnsLookup();
    }
}
