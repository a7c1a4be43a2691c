/*
 * Satisfies MvmEventCoalescer with no buffering or timers: each string handed in is logged and
 * published at once to the fixed channel, unlike MvmEventCoalescerImpl, which holds data back.
 */
package com.mathworks.matlabserver.worker.service.eval.impl13b;

import com.mathworks.messageservice.MessageService;

import java.util.logging.Logger;

public class MvmEventCoalescerNullImpl implements MvmEventCoalescer {

    private final static Logger logger = Logger.getLogger(MvmEventCoalescerNullImpl.class.getName());

    private final MessageService messageService;

    private final String channel;

    public MvmEventCoalescerNullImpl(MessageService messageService, String channel) {
        this.messageService = messageService;

        this.channel = channel;
    }

    @Override
    public void coalesceDataAndScheduleFuturePublish(String data) {
        logger.info("Publishing to channel " + channel + ": " + data);
        messageService.publish(channel, data);
    }

    /**
     * Nothing is ever held here, so there is nothing for clearData to drop or for publishData to
     * flush.
     */
    @Override
    public void clearData() {
        // do nothing
    }

    @Override
    public void publishData() {
        // do nothing
    }
}
