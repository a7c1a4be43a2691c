package com.mathworks.matlabserver.internalservices.common;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.MLSMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Container object for MLSMessage data transfer objects. Messages are grouped by the class they were added under,
 * and each group is kept in insertion order, similar to a queue.
 */
@ExposeClass
public class MessageContainerDO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Keyed by the Class passed to addMessage, which need not be the message's runtime class.
     * Every writer locks on this map.
     */
    private final Map<Class<?>, List<MLSMessage>> messages = new HashMap<Class<?>, List<MLSMessage>>();

    public MessageContainerDO() {
    }

    /**
     * Add a message to the container under the given class.
     *
     * @param messageClass    the appropriate class
     * @param messageInstance the message object to add
     * @param <T>             message object type
     */
    public <T> void addMessage(Class<T> messageClass, MLSMessage messageInstance) {
        // The lookup and the insert of a new list share one lock, so two adds for a new class
        // cannot each create a list and lose one of them.
        synchronized (messages) {
            List<MLSMessage> messageList = null;
            if (messages.get(messageClass) == null) {
                messageList = new ArrayList<MLSMessage>();
                messages.put(messageClass, messageList);
            }
            else {
                messageList = messages.get(messageClass);
            }
            messageList.add(messageInstance);
        }
    }

    /**
     * Add multiple MLSMessages to the container. This is just a utility method, it will go through each object in the
     * collection passed in and call addMessage on it.
     *
     * @param messageClass    the appropriate class
     * @param messageInstances the collection of message objects to add
     * @param <T>             message object type
     */
    public <T> void addMessages(Class<T> messageClass, Collection<? extends MLSMessage> messageInstances) {
        // Messages are added one at a time, so other threads may interleave between them. A null
        // collection throws NullPointerException.
        for (MLSMessage message : messageInstances) {
            addMessage(messageClass, message);
        }
    }

    /**
     * Retrieve and consume a message from the list
     *
     * @param messageClass the appropriate class
     * @param <T>          message object type
     * @return the appropriate message object or null
     */
    public <T> T getAndConsumeMessage(Class<T> messageClass) {
        T retval = null;
        // Reads the head, then drops the head. When the class has no messages it returns null and
        // changes nothing.
        synchronized (messages) {
            retval = getMessage(messageClass);
            consumeMessage(messageClass);
        }
        return retval;
    }

    /**
     * Retrieve and consume all messages from the list
     *
     * @param messageClass the appropriate class
     * @param <T>          message object type
     * @return the appropriate message objects or an empty list
     */
    public <T> List<T> getAndConsumeMessages(Class<T> messageClass) {
        List<T> retval;
        synchronized (messages) {
            retval = getMessages(messageClass);
            consumeMessages(messageClass);
        }
        return retval;
    }

    /**
     * Retrieve but do not consume a message from the list
     *
     * @param messageClass the appropriate class
     * @param <T>          message object type
     * @return the appropriate message object or null. NOTE: the one returned will be the first one, and this one will not be removed.
     */
    public <T> T getMessage(Class<T> messageClass) {
        T retval = null;
        synchronized (messages) {
            List<MLSMessage> messageList = messages.get(messageClass);
            if (messageList != null && messageList.size() > 0) {
                // cast throws ClassCastException if a message stored under this class is not an
                // instance of it, because addMessage accepts any MLSMessage under any Class.
                retval = messageClass.cast(messageList.get(0));
            }
        }
        return retval;
    }

    /**
     * Retrieve a list of messages but do not consume them. NOTE: the list or its contents should not be modified.
     *
     * @param messageClass the appropriate class
     * @param <T>          message object type
     * @return the appropriate message objects or an empty list.
     */
    public <T> List<T> getMessages(Class<T> messageClass) {
        // The list is new on every call, so changing it does not change the container. The
        // elements are still shared.
        List<T> retval = new ArrayList<T>();
        synchronized (messages) {
            List<MLSMessage> messageList = messages.get(messageClass);
            if (messageList != null && messageList.size() > 0) {
                for (MLSMessage message : messageList) {
                    retval.add(messageClass.cast(message));
                }
            }
        }
        return retval;
    }

    /**
     * Consume the message, NOTE: this will only remove the first
     *
     * @param messageClass the appropriate class
     * @param <T>          message object type
     */
    public <T> void consumeMessage(Class<T> messageClass) {
        synchronized (messages) {
            List<MLSMessage> messageList = messages.get(messageClass);
            if (messageList != null) {
                if (messageList.size() > 0) {
                    messageList.remove(0);
                }
                // Removes a list once it is empty, so the map never keeps an empty entry for a
                // class.
                if (messageList.size() == 0) {
                    messages.remove(messageClass);
                }
            }
        }
    }

    /**
     * Consume all messages stored under the given class.
     *
     * @param messageClass the appropriate class
     * @param <T>          message object type
     */
    public <T> void consumeMessages(Class<T> messageClass) {
        synchronized (messages) {
            List<MLSMessage> messageList = messages.get(messageClass);
            if (messageList != null) {
                messages.remove(messageClass);
            }
        }
    }

    /**
     * Retrieve all the messages but do not consume them. NOTE: the list or its content should not be modified, or even kept beyond
     * the immediate surrounding code if possible.
     *
     * @return the list of all messages. NOTE: not guaranteed up to date after any operation adds new message.
     */
    public Collection<MLSMessage> getAllMessages() {
        // Order between classes follows HashMap iteration and is unspecified. Within one class,
        // insertion order is kept.
        Collection<MLSMessage> allMessages = new ArrayList<MLSMessage>();
        synchronized (messages) {
            for (Iterator<List<MLSMessage>> iterator = messages.values().iterator(); iterator.hasNext();) {
                Collection<MLSMessage> messageList = iterator.next();
                allMessages.addAll(messageList);
            }
        }
        return allMessages;
    }

    /**
     * Retrieve all messages from the container and consume them from the container. NOTE: the list or its content should not be modified,
     * or even kept beyond the immediate surrounding code if possible.
     *
     * @return the list of all messages.
     */
    public Collection<MLSMessage> getAndConsumeAllMessages() {
        Collection<MLSMessage> allMessages;
        synchronized (messages) {
            // The copy and the clear run under one lock, so no message added in between is lost.
            allMessages = getAllMessages();
            messages.clear();
        }
        return allMessages;
    }

    public void addAllMessages(Collection<MLSMessage> allMessages) {
        synchronized (messages) {
            for (MLSMessage message : allMessages) {
                // Regroups by each message's runtime class, which can differ from the class it was
                // first added under. The lock is re-entered by addMessage, which Java intrinsic
                // locks allow.
                addMessage(message.getClass(), message);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MessageContainerDO other = (MessageContainerDO) obj;
        Collection<MLSMessage> otherMessages = other.getAllMessages();
        // Compares contents while ignoring grouping, order and duplicate counts. For example,
        // messages [a, a, b] and [a, b] are equal.
        return otherMessages.containsAll(getAllMessages()) && getAllMessages().containsAll(otherMessages);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 73 * hash + new HashSet<MLSMessage>(getAllMessages()).hashCode();
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(MessageContainerDO.class.getSimpleName());
        sb.append("{");
        sb.append("messages=");
        // A trailing comma follows the last message, for example
        // "MessageContainerDO{messages=a,b,}".
        for (MLSMessage message : getAllMessages()) {
            sb.append(message.toString()).append(",");
        }
        sb.append('}');

        return sb.toString();
    }

}
