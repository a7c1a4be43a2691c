/*
 * Pairs a channel name with a payload whose concrete type depends on the implementation.
 */
package com.mathworks.messageservice;

/**
 * A message on a channel. Implementations narrow the type of the data: MessageRaw carries bytes,
 * MessageJSON a JSON string, MessageNative the converted object.
 */
public interface Message {
    String getChannel();

    Object getData();
}
