/*
 * Delivers JSON messages to subscribers as native Java objects and publishes Java objects as JSON.
 * Incoming text or raw UTF-8 bytes are matched against subscription channels and parsed into
 * objects. publish serializes an object to JSON bytes and passes them to the opaque service from
 * the factory. All instances share one static JSONConverterImpl, so a converter registered through
 * any instance applies to every conversion.
 */
package com.mathworks.messageservice.json;

import com.mathworks.messageservice.AbstractMessageService;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageNative;
import com.mathworks.messageservice.MessageRaw;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.MessageServiceOpaque;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.messageservice.json.converters.JSONTypeConverter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MessageServiceJSONImpl extends AbstractMessageService implements MessageService, JSONCustomConverters {
    private static final Logger logger = Logger.getLogger(MessageServiceJSONImpl.class.getName());
    private static final JSONConverterImpl jsonConverter = new JSONConverterImpl();

    @Override
    public void handleMessage(Message message) {
        MessageJSON messageJSON;

        // Raw messages must carry a byte[] payload, which is decoded as UTF-8 into a MessageJSON;
        // any other message type throws IllegalArgumentException.
        if (message instanceof MessageJSON) {
            messageJSON = (MessageJSON) message;
        } else if (message instanceof MessageRaw) {
            try {
                messageJSON = new MessageJSON(message.getChannel(), new String((byte[]) message.getData(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                messageJSON = new MessageJSON(message.getChannel(), new String((byte[]) message.getData()));
                logger.log(Level.SEVERE, "Unable to handle message.", e);
            }
        } else {
            throw new IllegalArgumentException("Unknown message type: " + message);
        }

        List<Subscriber> subscribers = new ArrayList<Subscriber>();

        // Matching subscribers are copied under the read lock and called after it is released.
        Lock l = subscriptionLock.readLock();
        l.lock();
        try {
            for (String channel : subscriptions.keySet()) {
                if (doesSubscriptionChannelMatchMessage(channel, messageJSON)) {
                    subscribers.addAll(subscriptions.get(channel));
                }
            }
        } finally {
            l.unlock();
        }

        // The payload is parsed lazily and once: with no subscribers nothing is parsed, and every
        // subscriber receives the same MessageNative. If parsing throws, the error is logged as a
        // handler error, newMessage stays null, and the next subscriber triggers another attempt.
        MessageNative newMessage = null;
        for (Subscriber subscriber : subscribers) {
            try {
                if (newMessage == null) {
                    newMessage = new MessageNative(messageJSON.getChannel(), convertFromJSON(messageJSON.getData()));
                }
                subscriber.handle(newMessage);
            } catch (Exception e) {
                logger.log(Level.WARNING, "Error in subscription handler", e);
            }

        }
    }

    @Override
    public void publish(String channel, Object message) {
        // The JSON text is encoded as UTF-8 and published through whichever opaque service the
        // factory returns.
        String jsonMessage = convertToJSON(message);
        MessageServiceOpaque messageServiceOpaque = MessageServiceFactory.getMessageServiceOpaque();
        try {
            messageServiceOpaque.publish(channel, jsonMessage.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            logger.log(Level.SEVERE, "Unable to handle message.", e);
        }
    }

    /**
     * Package-private helpers that delegate to the shared static converter.
     */
    String convertToJSON(Object object) {
        return jsonConverter.convertToJson(object);
    }

    Object convertFromJSON(String json) {
        return jsonConverter.convertFromJson(json);
    }

    /**
     * Forwarded to the shared converter, which rebuilds its Gson instance on each registration.
     */
    @Override
    public void registerConverter(Class clazz, String property, JSONTypeConverter converter) {
        jsonConverter.registerConverter(clazz, property, converter);
    }

    @Override
    public void registerConverter(Class<?> clazz, Object converter) {
        jsonConverter.registerConverter(clazz, converter);
    }
}
