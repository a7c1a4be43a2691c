/*
 * Watches prompt-change events and tells clients on the iqminput channel whenever the kind of
 * prompt changes, sending the enum constant's name as the message. Repeated events that report the
 * same prompt publish nothing.
 */
package com.mathworks.matlabserver.worker.service.eval.impl13b;

import com.mathworks.messageservice.MessageService;
import com.mathworks.mvm.eventmgr.MvmListener;
import com.mathworks.mvm.eventmgr.prompt.InputRequester;
import com.mathworks.mvm.eventmgr.prompt.IqmInputRequestEvent;

import java.util.logging.Logger;

public class MvmIqmInputAsyncListener implements MvmListener<IqmInputRequestEvent> {

    private final static Logger logger = Logger.getLogger(MvmIqmInputAsyncListener.class.getName());

    private final MessageService messageService;

    private volatile InputRequester prevPrompt;

    public MvmIqmInputAsyncListener(MessageService messageService) {
        this.messageService = messageService;
        // Starting at BASE_PROMPT means that a first event which itself reports BASE_PROMPT is not
        // published.
        this.prevPrompt = InputRequester.BASE_PROMPT;
    }

    @Override
    public void mvmChanged(IqmInputRequestEvent event) {
        if (null == event) {
            return;
        }
        InputRequester inputRequester = event.getPrompt();
        if (inputRequester != prevPrompt) {
            String text = inputRequester.name();
            String channel = "/eval/response/iqminput";
            logger.info("Publishing IqmInputEvent " + text + " to channel " + channel);
            messageService.publish(channel, text);
        }
        // Updated after every non-null event, whether or not it was published, so the next
        // comparison is always against the latest prompt seen.
        prevPrompt = inputRequester;
    }

}
