/*
 * Immutable pair of channel and JSON text. The constructor throws UnsupportedOperationException
 * for any channel that MessageUtils.isChannelValid refuses, so every instance carries a valid
 * channel.
 */
package com.mathworks.messageservice.json;

import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageUtils;

public class MessageJSON implements Message {
    private final String channel;
    private final String data;

    public MessageJSON(String channel, String data) {
        if (MessageUtils.isChannelValid(channel)) {
            this.channel = channel;
            this.data = data;
        } else {
            throw new UnsupportedOperationException("Invalid channel");
        }
    }

    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public String getData() {
        return data;
    }
}
