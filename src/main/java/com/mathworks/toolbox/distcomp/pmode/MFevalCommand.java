package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.mvm.MVM;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MatlabRequest;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.FutureWaiter;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

/**
 * Takes a function name, input arguments, and number of outputs then uses a
 * MatlabFevalRequest to call the function in MATLAB. The results are
 * returned to the source process.
 */
public class MFevalCommand extends MDispatchableCommand {

    private static final long serialVersionUID = 2250409446366676029L;

    /**
     * Return streams console output back to the source process. Discard sends it to
     * MatlabRequest.NULL_WRITER.
     */
    public enum ConsoleOutput { Return, Discard }

    private final String fFunction;
    private final Object[] fInputArguments;
    private final int fNlhs;
    private final ConsoleOutput fConsoleOutput;

    public MFevalCommand(final String function,
                         @Nullable final Object[] inArgs,
                         final int nlhs) {
        // The three-argument form always discards console output.
        this(function, inArgs, nlhs, ConsoleOutput.Discard);
    }

    /**
     * @param function      The function to call
     * @param inArgs        The arguments to the function
     * @param nlhs          The number of outputs that the function has
     * @param consoleOutput should console output be returned to this instance
     */
    public MFevalCommand(final String function,
                         @Nullable final Object[] inArgs,
                         final int nlhs,
                         final ConsoleOutput consoleOutput) {
        super();
        fFunction = function;
        if (inArgs != null) {
            // A shallow copy: replacing entries in the caller's array later does not change the
            // command, but the elements are shared. A null array stays null.
            fInputArguments = Arrays.copyOf(inArgs, inArgs.length);
        } else {
            fInputArguments = null;
        }
        fNlhs = nlhs;
        fConsoleOutput = consoleOutput;
    }

    @Override
    public void dispatch(final ReturnGroup returnGroup,
                         final Instance sourceProcessInstance,
                         final SessionService sessSrv) {
        // One writer receives both the standard output and the error output of the request.
        final Writer writer = (fConsoleOutput == ConsoleOutput.Return) ?
            new SendingWriterManager(returnGroup, 
                getSequenceNumber(),
                sourceProcessInstance).getSendingWriter() : MatlabRequest.NULL_WRITER;
        
        final MVM mvm = MatlabRefStore.getMVMRef();
        
        // Once the feval completes, close the writer and return the result
        // to the source process.
        FutureWaiter.OnFutureCompletion listener = new FutureWaiter.OnFutureCompletion() {
            @Override
            public void run(Object result, Exception e) {
                try {
                    // A failure to close is ignored so the result is still returned.
                    writer.close();
                } catch (IOException ignored) {}
                // figure out the return message type
                FevalResult completion = buildResult(e, result, fNlhs, getSequenceNumber());
                returnGroup.returnTo(getSourceProcess(), completion);
                // Disposed once it has been handed to returnTo; do not use it after this point.
                completion.dispose();
            }
        };
        // submit() is asynchronous: dispatch returns before the function runs, and the listener
        // later gets either a result or an exception.
        sessSrv.getFutureWaiter().waitAndTrigger(mvm.getExecutor().submit(new MatlabFevalRequest(
            fFunction, fNlhs, writer, writer, getInputArguments())), listener);
    }
    
    protected FevalResult buildResult(final Exception e,
                                      final Object value,
                                      final int nOut,
                                      final long sequenceNumber) {
        return new FevalSmallDataResult(e, value, nOut, sequenceNumber);
    }
    
    /**
     * Overridden when arguments travel in byte buffers; fInputArguments is null in that case.
     */
    protected Object[] getInputArguments() {
        return fInputArguments;
    }
}
