/*
 * Copies a MatlabBreakpoint's file path, zero-based line, enabled flag, expression and anonymous
 * index into public final fields at construction. Nothing changes after that.
 */
package com.mathworks.matlabserver.worker.service.breakpoint.impl13b;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.mde.editor.breakpoints.MatlabBreakpoint;

@ExposeClass
class MatlabBreakpointDO
{
    public final String fileName;
    public final int zeroBasedLineNumber;
    public final boolean isEnabled;
    public final String expression;
    public final int anonymousIndex;

    public MatlabBreakpointDO(MatlabBreakpoint breakpoint)
    {
        // The absolute server-side path is stored unconverted, unlike createMatlabBreakpointDO in
        // the message service, which converts it to a client path.
        this.fileName = breakpoint.getFile().getAbsolutePath();
        this.zeroBasedLineNumber = breakpoint.getZeroBasedLineNumber();
        this.isEnabled = breakpoint.isEnabled();
        this.expression = breakpoint.getExpression();
        this.anonymousIndex = breakpoint.getAnonymousIndex();
    }
}
