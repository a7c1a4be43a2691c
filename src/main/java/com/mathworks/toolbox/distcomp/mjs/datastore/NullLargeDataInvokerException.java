/*
 * Raised, with a fixed message, when large data must be moved but the access object has no data
 * store to carry it.
 */
package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

/**
 * Large data was asked of an access object that has no data store to move it through.
 */
public class NullLargeDataInvokerException extends MJSException {

    private static final long serialVersionUID = 1L;

    public NullLargeDataInvokerException() {
        super("No data store is available to transfer large data");
    }
}
