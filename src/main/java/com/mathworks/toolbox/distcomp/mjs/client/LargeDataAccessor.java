/*
 * Reads one large data item of a work unit: first its size, then its bytes, written to a stream
 * the caller supplies.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.io.OutputStream;

/**
 * Reads one large data item of a work unit.
 *
 * @param <T> the kind of work unit
 */
public interface LargeDataAccessor<T> {

    int getDataSize(T workUnit);

    void getDataViaStream(T workUnit, OutputStream outputStream, int size) throws MJSException;
}
