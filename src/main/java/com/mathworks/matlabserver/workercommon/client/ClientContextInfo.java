/*
 * Carries one flag about the client of the running request, which StreamingEvalSupport reads
 * through ClientContext to choose pushed output over queued output.
 */
package com.mathworks.matlabserver.workercommon.client;

/**
 * What is known about the client whose request MATLAB runs: whether it takes its output through
 * streaming eval (pushed on message service channels) or in the response to its request.
 */
public class ClientContextInfo {
    /**
     * False until set, so a fresh context means queued output, not streaming.
     */
    private boolean clientUsingStreamingEval;

    public boolean isClientUsingStreamingEval() {
        return clientUsingStreamingEval;
    }

    public void setClientUsingStreamingEval(boolean clientUsingStreamingEval) {
        this.clientUsingStreamingEval = clientUsingStreamingEval;
    }

    @Override
    public String toString() {
        return "ClientContextInfo{clientUsingStreamingEval=" + clientUsingStreamingEval + "}";
    }
}
