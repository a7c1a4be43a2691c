package com.mathworks.matlabserver.worker.service.eval.impl13b;

import com.mathworks.mvm.eventmgr.MvmListener;
import com.mathworks.mvm.eventmgr.prompt.InputRequester;
import com.mathworks.mvm.eventmgr.prompt.IqmInputRequestEvent;

import java.util.concurrent.Semaphore;

/**
 * Treats a change of prompt kind as the end of an evaluation and releases the semaphore, and keeps
 * the latest prompt for getPromptType.
 */
public class MvmIqmInputListener implements MvmListener<IqmInputRequestEvent> {
    
    // Semaphore we can use to determine when we have finished evaluating
    private volatile Semaphore evalFinishSemaphore;

    // This keeps track of the input prompts that we have seen
    private volatile InputRequester prevPrompt;

    public MvmIqmInputListener() {
        prevPrompt = InputRequester.BASE_PROMPT;
    }

    @Override
    public void mvmChanged(IqmInputRequestEvent event) {
        // Any exception, including a null event, is swallowed and then leaves prevPrompt as it
        // was.
        try {
            InputRequester inputRequester = event.getPrompt();
            // Nothing is released until setSemaphore has supplied a semaphore.
            if(inputRequester != prevPrompt && null != evalFinishSemaphore) {
                // Have changed input prompts so consider the evaluation finished
                evalFinishSemaphore.release();
            }
            prevPrompt = inputRequester;
        } catch (Exception e) {
            // ignore
        }
    }

    public void setSemaphore(Semaphore semaphore) {
        this.evalFinishSemaphore = semaphore;
    }

    public int getPromptType() {
        return MvmUtils.getPromptTypeAsInt(prevPrompt);
    }

}
