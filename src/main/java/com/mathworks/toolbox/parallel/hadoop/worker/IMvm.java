package com.mathworks.toolbox.parallel.hadoop.worker;

import java.util.concurrent.Future;

/**
 * A MATLAB engine that a map or reduce task calls functions in, in this process or in a worker
 * pool manager process.
 */
public interface IMvm {

    /**
     * Calls the function with the arguments. The future holds the function's result.
     */
    Future<Object> feval(String functionName, Object... args);

    /**
     * Ends the engine; it takes no further calls.
     */
    void terminate();
}
