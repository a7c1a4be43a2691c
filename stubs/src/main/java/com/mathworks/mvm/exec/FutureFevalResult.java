/*
 * Stand-in for the host engine's pending result of a function call.
 */
package com.mathworks.mvm.exec;

import java.util.concurrent.FutureTask;

public class FutureFevalResult extends FutureResult<Object> {

    FutureFevalResult(final FutureTask<Object> task) {
        super(task);
    }
}
