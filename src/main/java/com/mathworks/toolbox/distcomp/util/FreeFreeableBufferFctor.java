/*
 * A FreeFctor for ByteBuffAndKey values that hands each one to
 * FreeableDirectByteBuffer.freeByBuffAndKey, so generic release code can free these buffers
 * without knowing their type.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.nativedmatlab.ByteBuffAndKey;
import com.mathworks.toolbox.distcomp.nativedmatlab.FreeableDirectByteBuffer;

/**
 * Frees freeable direct byte buffers identified by their buffer and key.
 *
 */
final class FreeFreeableBufferFctor
    implements FreeFctor<ByteBuffAndKey>
{ 

    /** {@inheritDoc} */
    @Override
    public void free(final ByteBuffAndKey shipment) {

        FreeableDirectByteBuffer.freeByBuffAndKey(shipment);

    }

}
