/*
 * Publishes each typo suggestion to the suggest channel the moment it is raised, skipping null
 * events and null or empty suggestions, so nothing is stored between events.
 */
package com.mathworks.matlabserver.worker.service.eval.impl13b;

import com.mathworks.jmi.typocorrection.TypoSuggestionEvent;
import com.mathworks.messageservice.MessageService;
import com.mathworks.mvm.eventmgr.MvmListener;

import java.util.logging.Logger;

public class MvmSuggestAsyncListener implements MvmListener<TypoSuggestionEvent> {

    private final static Logger logger = Logger.getLogger(MvmSuggestAsyncListener.class.getName());

    private final MessageService messageService;

    public MvmSuggestAsyncListener(MessageService messageService) {
        this.messageService = messageService;
    }

    @Override
    public void mvmChanged(TypoSuggestionEvent typoSuggestionEvent) {
        // These checks run before logging, so an empty suggestion produces neither a log line nor
        // a message.
        if (null == typoSuggestionEvent) {
            return;
        }
        String text = typoSuggestionEvent.getSuggestion();
        if (null == text || text.length() <= 0) {
            return;
        }
        String channel = "/eval/response/suggest";
        logger.info("Publishing TypoSuggestionEvent " + text + " to channel " + channel);
        messageService.publish(channel, text);
    }

}
