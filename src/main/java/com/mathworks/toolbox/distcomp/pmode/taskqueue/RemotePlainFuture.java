package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

import java.util.concurrent.Future;

/**
 * A Future for a plain-type task, supporting cancellation
 * and also returning diary output in addition to result.
 */
public interface RemotePlainFuture extends Future<EvaluationResult>, RemoteTaskFuture {
    /**
     * Tracks a single worker, where RemoteBroadcastFuture tracks a collection of workers.
     */
    Instance getWorker();
    String getDiary();
    void startedRunning(Instance worker);
    void appendDiary(String diary);
    boolean setResult(EvaluationResult result);
}
