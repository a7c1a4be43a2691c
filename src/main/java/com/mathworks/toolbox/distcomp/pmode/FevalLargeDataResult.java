/*
 * Carries an feval result whose data sits in a BufferHelper, so its byte buffers can be handed
 * over apart from the serialized message; the outcome fields stay in FevalResult. dispose frees
 * each buffer handle the helper reports.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

final class FevalLargeDataResult extends FevalResult implements BufferTransferrable {
    private static final long serialVersionUID = -1409351827230216749L;
    private final BufferHelper fResults;

    @Override
    public ByteBufferHandle[] getByteBuffers() {
        return this.fResults.getByteBuffers();
    }

    @Override
    public void setByteBuffers(ByteBufferHandle[] handles) {
        this.fResults.setByteBuffers(handles);
    }

    FevalLargeDataResult(Exception exceptionOrNull, Object result, int nlhs, long sequenceNumber) {
        super(sequenceNumber, nlhs, exceptionOrNull);
        // getResult returns the helper's getAll, not this constructor argument directly.
        this.fResults = new BufferHelper(result);
    }

    @Override
    public Object getResult() {
        return this.fResults.getAll();
    }

    @Override
    public void dispose() {
        // The handles are fetched from the helper at call time, so those installed by
        // setByteBuffers are the ones freed.
        ByteBufferHandle[] handles = this.getByteBuffers();
        int count = handles.length;

        for(int i = 0; i < count; ++i) {
            handles[i].free();
        }

    }
}
