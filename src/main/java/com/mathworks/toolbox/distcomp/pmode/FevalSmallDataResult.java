/*
 * Holds a small feval result directly as a field, so it is serialized with the message itself, and
 * dispose has nothing to release.
 */
package com.mathworks.toolbox.distcomp.pmode;

import java.io.Serializable;

final class FevalSmallDataResult extends FevalResult {
    private static final long serialVersionUID = -6439353803063384694L;
    private final Object fResult;

    FevalSmallDataResult(Exception exceptionOrNull, Object result, int nlhs, long sequenceNumber) {
        super(sequenceNumber, nlhs, exceptionOrNull);
        this.fResult = result;

        // Checked only when assertions are enabled; a null result also fails this check.
        assert this.fResult instanceof Serializable;

    }

    @Override
    public Object getResult() {
        return this.fResult;
    }

    @Override
    public void dispose() {
    }
}
