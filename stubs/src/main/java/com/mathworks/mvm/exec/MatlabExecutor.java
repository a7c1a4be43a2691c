/*
 * Stand-in for the host's engine: runs requests on the engine.
 */
package com.mathworks.mvm.exec;

public interface MatlabExecutor {
    FutureResult<Object> submit(MatlabFevalRequest request);
}
