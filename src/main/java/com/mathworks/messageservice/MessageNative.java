/*
 * Holds a channel and an arbitrary data object unchanged; the constructor throws
 * UnsupportedOperationException for a channel that MessageUtils.isChannelValid refuses.
 */
package com.mathworks.messageservice;

public class MessageNative implements Message {
    private final String channel;
    private final Object data;
    
    public MessageNative(String channel, Object data) {
        if (!MessageUtils.isChannelValid(channel)) {
            throw new UnsupportedOperationException("Invalid channel");
        }
        this.channel = channel;
        this.data = data;
    }

    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public Object getData() {
        return data;
    }
}
