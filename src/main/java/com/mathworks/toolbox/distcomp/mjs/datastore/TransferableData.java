/*
 * Adds to a large data item's size a stream from which the receiving process reads its bytes.
 */
package com.mathworks.toolbox.distcomp.mjs.datastore;

import java.io.InputStream;

/**
 * A large data item sent to another process, either in the answer itself or through the data
 * store: read from its stream.
 */
public interface TransferableData extends LargeData {

    InputStream getInputStream();
}
