/*
 * Connects one add-ons view to the message service over a publish channel and a subscribe channel.
 * Each channel name is the view's unique key appended to a fixed prefix. startMessageService waits
 * for the connector, stores the service, and then subscribes. Each incoming message goes to a new
 * ActionHandler that replies on the publish channel. publish and subscribe need the service stored
 * first, or getMessageService throws.
 */
package com.mathworks.addons;

import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.util.Log;

public final class AddonsCommunicator {

    public static final String CHANNEL_PUBLISH = "/matlab/addons/pub";
    public static final String CHANNEL_SUBSCRIBE = "/matlab/addons/sub";

    private MessageService messageService;
    private String channelPublish;
    private String channelSubscribe;
    private ActionHandler actionHandler;
    private final String uniqueKey;
    private final Subscriber subscriber;

    public AddonsCommunicator(String uniqueKey) {
        this.uniqueKey = uniqueKey;
        // One subscriber instance is built and kept, so unsubscribe removes the same object that
        // subscribe registered.
        this.subscriber = getSubscriber();
        setPublishAndSubscribeChannels();
    }

    private Subscriber getSubscriber() {
        return new Subscriber() {
            @Override
            public void handle(Message message) {
                try {
                    // A fresh handler is created per message. Any exception from dispatch, such as
                    // an unknown action name, is logged here and not passed back to the message
                    // service.
                    actionHandler = new ActionHandler(getMessageService(), channelPublish, message);
                    actionHandler.dispatch();
                } catch (Exception e) {
                    Log.logException(e);
                }
            }
        };
    }

    public <T> void publish(T message) {
        getMessageService().publish(channelPublish, message);
    }

    public void subscribe() {
        getMessageService().subscribe(channelSubscribe, subscriber);
    }

    public void unsubscribe() {
        // This fetches the service from the factory instead of calling getMessageService, so it
        // avoids the IllegalStateException thrown before startMessageService has stored one.
        MessageServiceFactory.getMessageService().unsubscribe(channelSubscribe, subscriber);
    }

    public void startMessageService() {
        ConnectorFactory.runWhenReady(new Runnable() {
            @Override
            public void run() {
                // The order matters: subscribe calls getMessageService, which throws until this
                // assignment has run.
                setMessageService();
                subscribe();
            }
        });
    }

    /**
     * Synchronized together with getMessageService, so a service stored by the runWhenReady
     * callback is visible to threads that read it later.
     */
    private synchronized void setMessageService() {
        this.messageService = MessageServiceFactory.getMessageService();
    }

    public synchronized MessageService getMessageService() {
        if (this.messageService != null) {
            return this.messageService;
        }

        throw new IllegalStateException("There is no message service.");
    }

    public String getChannelSubscribe() {
        return this.channelSubscribe;
    }

    public String getChannelPublish() {
        return this.channelPublish;
    }

    public void setPublishAndSubscribeChannels() {
        // Example: key "42" gives "/matlab/addons/pub42" and "/matlab/addons/sub42". No separator
        // is added, so the key alone tells views apart.
        channelPublish = CHANNEL_PUBLISH + uniqueKey;
        channelSubscribe = CHANNEL_SUBSCRIBE + uniqueKey;
    }

    public String getUniqueKey() {
        return this.uniqueKey;
    }

}
