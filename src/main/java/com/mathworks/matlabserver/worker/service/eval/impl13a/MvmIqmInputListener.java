package com.mathworks.matlabserver.worker.service.eval.impl13a;

import com.mathworks.mvm.eventmgr.MvmListener;
import com.mathworks.mvm.eventmgr.prompt.InputRequester;
import com.mathworks.mvm.eventmgr.prompt.IqmInputRequestEvent;

import java.util.concurrent.Semaphore;

/**
 * Releases the waiting eval's semaphore when MVM's prompt changes, and keeps the latest prompt for
 * the response.
 */
public class MvmIqmInputListener implements MvmListener<IqmInputRequestEvent> {

    //Default value is BASE_PROMPT; updated whenever an MVM prompt event arrives
    private volatile InputRequester prevPrompt    = InputRequester.BASE_PROMPT;
    /**
     * Event callbacks write these fields and the eval thread reads them.
     */
    private volatile Semaphore      semaphore;

    public MvmIqmInputListener() {
    }

    @Override
    public void mvmChanged(IqmInputRequestEvent event) {

        try {
            InputRequester inputRequester = event.getPrompt();

            // Only a change of prompt releases; the same prompt again does nothing, and nothing is
            // released while no eval is waiting.
            if(inputRequester != prevPrompt && semaphore != null) {
                semaphore.release();
            }
            prevPrompt = inputRequester;
        }
        catch(Exception e) {
            // Ignored
        }
    }

    //Allows the external class to signal to us whenever a prompt occurs, so that it can stop waiting if it has to.
    public void setSemaphore(Semaphore semaphore) {
        this.semaphore = semaphore;
    }

    public int getPromptType() {
        return MvmUtils.getPromptTypeAsInt(prevPrompt);
    }
}
