/*
 * Stand-in for the host engine's request to call a function with arguments and a number of
 * outputs.
 */
package com.mathworks.mvm.exec;

import java.io.Writer;

public class MatlabFevalRequest extends MatlabRequest {

    private final String fFunction;
    private final Object[] fArguments;

    public MatlabFevalRequest(final String function, final int nargout, final Writer outputWriter,
                              final Writer errorWriter, final Object... arguments) {
        super(outputWriter, errorWriter);
        fFunction = function;
        fArguments = arguments.clone();
    }

    public MatlabFevalRequest(final String function, final int nargout, final Object... arguments) {
        this(function, nargout, NULL_WRITER, NULL_WRITER, arguments);
    }

    String getFunction() {
        return fFunction;
    }

    Object[] getArguments() {
        return fArguments.clone();
    }
}
