/*
 * Stand-in for the host's engine handle (the language's virtual machine). The engine itself is not
 * here: see MvmContext.
 */
package com.mathworks.mvm;

import com.mathworks.mvm.exec.FutureResult;
import com.mathworks.mvm.exec.MatlabExecutor;

import java.io.Writer;

public interface MVM {
    FutureResult<Object> eval(String command);

    FutureResult<Object> eval(String command, Writer out, Writer err);

    MatlabExecutor getExecutor();
}
