package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

/**
 * An {@link MFevalCommand} whose input arguments are transferred as byte
 * buffers and whose results are returned as large data results.
 */
public final class MFevalLargeDataCommand extends MFevalCommand implements BufferTransferrable {
    
    private static final long serialVersionUID = 5338889893103558668L;
    
    private BufferHelper fBufHelper;

    /**
     * @param function The function to call
     * @param inArgs   The arguments to the function
     * @param nlhs     The number of outputs that the function has
     */
    public MFevalLargeDataCommand(final String function, final Object[] inArgs, final int nlhs) {
        // Null goes to the parent so no argument copy is stored there. The arguments live in
        // fBufHelper and are read through getInputArguments().
        super(function, null, nlhs);
        fBufHelper = new BufferHelper(inArgs);
    }

    /**
     * @param function      The function to call
     * @param inArgs        The arguments to the function
     * @param nlhs          The number of outputs that the function has
     * @param consoleOutput should console output be returned to this instance
     */
    public MFevalLargeDataCommand(final String function,
                                  final Object[] inArgs,
                                  final int nlhs,
                                  final ConsoleOutput consoleOutput) {
        super(function, null, nlhs, consoleOutput);
        fBufHelper = new BufferHelper(inArgs);
    }

    @Override
    public void setByteBuffers(final ByteBufferHandle[] buffers) {
        // Buffers are set on the helper that later supplies the function inputs at dispatch.
        fBufHelper.setByteBuffers(buffers);
    }

    @Override
    public ByteBufferHandle[] getByteBuffers() {
        return fBufHelper.getByteBuffers();
    }
    
    @Override
    protected FevalResult buildResult(final Exception e,
                                      final Object value,
                                      final int nOut,
                                      final long sequenceNumber) {
        // Results are returned as large data results instead of the parent's small data result.
        return new FevalLargeDataResult(e, value, nOut, sequenceNumber);
    }
    
    @Override
    protected Object[] getInputArguments() {
        return fBufHelper.getAll();
    }
}
