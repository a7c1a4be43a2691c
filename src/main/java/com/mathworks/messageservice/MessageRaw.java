/*
 * Pairs a validated channel with a byte array that is stored and returned as the same reference,
 * so later changes by the caller show through getData.
 */
package com.mathworks.messageservice;

public class MessageRaw implements Message {
    private final String channel;
    private final byte[] data;
    
    public MessageRaw(String channel, byte[] data) {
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
    public byte[] getData() {
        return this.data;
    }
}
