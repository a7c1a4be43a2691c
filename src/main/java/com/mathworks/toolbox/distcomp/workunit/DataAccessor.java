/*
 * Each method takes the work unit to read and may throw MJSException. The bytes come either whole
 * as an array, or written to a stream for a size the caller gives.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.io.OutputStream;

/**
 * Reads one large data item of a work unit for the user who asks for it.
 *
 * @param <T> the kind of work unit
 */
public interface DataAccessor<T> {

    /** Throws when the asking user may not read the item. */
    void doCredentialCheck(T workUnit) throws MJSException;

    int getDataSize(T workUnit) throws MJSException;

    byte[] getDataDirect(T workUnit) throws MJSException;

    void getDataViaStream(T workUnit, OutputStream outputStream, int size) throws MJSException;
}
