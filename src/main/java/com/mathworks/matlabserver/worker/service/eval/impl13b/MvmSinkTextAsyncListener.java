/*
 * Forwards each piece of command-window text to clients as soon as it arrives, choosing the error
 * or the output channel from the event's stream type. Null events and null or empty text are
 * dropped before anything is logged or published.
 */
package com.mathworks.matlabserver.worker.service.eval.impl13b;

import com.mathworks.messageservice.MessageService;
import com.mathworks.mvm.eventmgr.MvmListener;
import com.mathworks.mvm.eventmgr.SinkTextEvent;

import java.util.logging.Logger;

public class MvmSinkTextAsyncListener implements MvmListener<SinkTextEvent> {

    private final static Logger logger = Logger.getLogger(MvmSinkTextAsyncListener.class.getName());

    private final MessageService messageService;

    public MvmSinkTextAsyncListener(MessageService messageService) {
        this.messageService = messageService;
    }

    @Override
    public void mvmChanged(SinkTextEvent sinkTextEvent) {
        if (null == sinkTextEvent) {
            return;
        }
        String text = sinkTextEvent.getText();
        if (null == text || text.length() <= 0) {
            return;
        }
        String channel = getChannelForPublishing(sinkTextEvent);
        logger.info("Publishing SinkTextEvent " + text + " to channel " + channel);
        messageService.publish(channel, text);
    }

    /**
     * Public and static so other code can work out the same channel from a stream type alone.
     * ERROR_STREAM maps to the error channel, and every other value, null included, maps to the
     * output channel.
     */
    public static String getChannelForPublishing(SinkTextEvent.StreamTypeEnum streamType) {
        return streamType == SinkTextEvent.StreamTypeEnum.ERROR_STREAM ? "/eval/response/sinktext/error" : "/eval/response/sinktext/output";
    }

    private String getChannelForPublishing(SinkTextEvent sinkTextEvent) {
        SinkTextEvent.StreamTypeEnum streamType = sinkTextEvent.getStreamType();
        return getChannelForPublishing(streamType);
    }

}
