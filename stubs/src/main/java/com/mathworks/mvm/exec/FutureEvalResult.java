/*
 * Stand-in for the host engine's pending result of an evaluated command.
 */
package com.mathworks.mvm.exec;

import java.util.concurrent.FutureTask;

public class FutureEvalResult extends FutureResult<Object> {

    FutureEvalResult(final FutureTask<Object> task) {
        super(task);
    }
}
