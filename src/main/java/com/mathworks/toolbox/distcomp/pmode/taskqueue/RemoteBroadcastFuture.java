package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * A Future for a broadcast-type task, supporting cancellation,
 * and also allowing for partial results.
 */
public interface RemoteBroadcastFuture extends Future<Map<Instance, EvaluationResult>>, RemoteTaskFuture {
    /**
     * Per-worker form of RemotePlainFuture: diary text and results are keyed by the worker
     * Instance.
     */
    Collection<Instance> getWorkers();
    String getDiary(Instance worker);
    void startedRunning(List<Instance> workers);
    void appendDiary(String diary, Instance worker);
    boolean setResult(EvaluationResult result, Instance worker);
}
