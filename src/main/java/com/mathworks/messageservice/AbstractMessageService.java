/*
 * Keeps subscription bookkeeping shared by message services: a map from channel pattern to
 * subscribers, guarded by a read-write lock. subscribe and unsubscribe take the write lock, and
 * subclasses read the map under the read lock. doesSubscriptionChannelMatchMessage decides whether
 * a pattern, possibly ending in * or **, covers a message's channel.
 */
package com.mathworks.messageservice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractMessageService {
    /**
     * Keys never map to an empty list, because unsubscribe drops a channel when its last
     * subscriber leaves.
     */
    protected final Map<String, List<Subscriber>> subscriptions = new HashMap<>();
    protected final ReadWriteLock subscriptionLock = new ReentrantReadWriteLock();

    public void subscribe(String theChannel, Subscriber subscriber) {
        if (!MessageUtils.isChannelValid(theChannel)) {
            throw new IllegalArgumentException("Invalid channel");
        }
        
        final Lock writeLock = subscriptionLock.writeLock();
        writeLock.lock();
        try {
            // The same subscriber may be added to a channel more than once; each addition is a
            // separate entry.
            if (!subscriptions.containsKey(theChannel)) {
                final List<Subscriber> subscribers = new Vector<>();
                subscribers.add(subscriber);
                subscriptions.put(theChannel, subscribers);
            } else {
                subscriptions.get(theChannel).add(subscriber);
            }
        } finally {
            writeLock.unlock();
        }
    }
    
    public void unsubscribe(String theChannel, Subscriber subscriber) {
        final Lock writeLock = subscriptionLock.writeLock();
        writeLock.lock();
        try {
            if (!subscriptions.containsKey(theChannel)) {
                throw new IllegalArgumentException("Channel does not exist");
            }

            if (!subscriptions.get(theChannel).contains(subscriber)) {
                throw new IllegalArgumentException("Subscriber does not exist");
            }

            // List.remove drops only the first matching entry, so a subscriber added twice needs
            // two unsubscribe calls.
            subscriptions.get(theChannel).remove(subscriber);

            if (subscriptions.get(theChannel).size() == 0) {
                subscriptions.remove(theChannel);
            }

        } finally {
            writeLock.unlock();
        }
    }
    
    protected boolean doesSubscriptionChannelMatchMessage(String channel, Message message) {
        boolean matchesSubscription = true;
        
        // StringUtils.split skips empty pieces, so "/a/b" yields [a, b] with no empty first
        // segment.
        final String[] messageChannelParts = StringUtils.split(message.getChannel(), "/");
        final String[] channelParts = StringUtils.split(channel, "/");
        
        // A message channel shorter than the subscription channel
        // can never match, so we can bail early.
        if (messageChannelParts.length < channelParts.length) {
            return false;
        }
        
        final int endIndex = channelParts.length - 1;
        // Every segment but the last must match exactly; the last is decided by the wildcard rules
        // below.
        for (int i = 0; i < endIndex; i++) {
            if (!channelParts[i].equals(messageChannelParts[i])) {
                matchesSubscription = false;
                break;
            }
        }
        
        boolean isSameLength = messageChannelParts.length == channelParts.length;
        boolean isWildCard = channelParts[endIndex].equals("*");
        boolean isDoubleWildCard = channelParts[endIndex].equals("**");
        // Indexing the message parts at endIndex is in range because of the length check above.
        boolean isSamePath = channelParts[endIndex].equals(messageChannelParts[endIndex]);
        
        if (isDoubleWildCard) {
            // Nothing to do here.
        } else if (isSameLength && (isSamePath || isWildCard)) {
                
            } else {
                matchesSubscription = false;
            }
        
        return matchesSubscription; 
    }
 }
