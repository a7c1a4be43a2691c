package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.CommunicationObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.FinalReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessageRegistry;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.util.LimitedQueueExecutor;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.util.Pair;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * Routes each ReturnMessage to the observers registered for its pair of original sequence number
 * and source Instance. When a source's connection is lost, every observer still waiting on that
 * source is told it was aborted.
 */
public class ReturnMessageDispatcherImpl
    implements Dispatcher<ReturnMessage>,
        ObservableMessageRegistry,
        CommunicationObserver {
    
    /** Index of lists of {@link MessageObserver}s to be notified upon arrival of messages with
     * {@link ReturnMessage#getOriginalSequenceNumber()} matching that of the map
     * entry and {@link Instance} source matching that of the map entry. */
    private final ConcurrentHashMap<Pair<Long, Instance>, List<MessageObserver>> fMessageObserverMap;
    /** Executor with a bounded queue for sending messages to observers. */
    private ExecutorService fDispatchExec;
    private ErrorHandler fErrorHandler;
    
    public static ReturnMessageDispatcherImpl create(final ExecutorService executor,
                                                     final ErrorHandler errorHandler) {
        return new ReturnMessageDispatcherImpl(executor, errorHandler);
    }
    
    /**
     * @param receiveExecutor The executor used to dispatch incoming {@link ReturnMessage}s to their observers.
     */
    protected ReturnMessageDispatcherImpl(final ExecutorService receiveExecutor,
                                          final ErrorHandler errorHandler) {
        super();
        
        fMessageObserverMap = new ConcurrentHashMap<Pair<Long, Instance>, List<MessageObserver>>();
        // The dispatch limit is sMAX_RETURN_MESSAGE_DISPATCH_IN_PROGRESS (50). A dispatch that
        // cannot be queued is rejected and is passed to fErrorHandler instead of being run.
        fDispatchExec = new LimitedQueueExecutor(receiveExecutor, SessionConstants.sMAX_RETURN_MESSAGE_DISPATCH_IN_PROGRESS);
        fErrorHandler = errorHandler;
    }

    /**
     * Observers run on fDispatchExec, not on the caller's thread. A FinalReturnMessage removes the
     * registration, so later messages for the same pair find no observers. Non-final messages
     * leave the registration in place.
     */
    public void dispatch(final ReturnMessage msg, final Instance sourceID) {
        PackageInfo.LOGGER.log(DistcompLevel.SIX,
                   "Received a ReturnMessage with ID:" + msg.getOriginalSequenceNumber() + " from src:" + sourceID);
        
        // This key must match the one built in addOneReturnMessageObserver: the sequence number of
        // the observed message plus the source Instance.
        final Pair<Long, Instance> pair = new Pair<Long, Instance>(msg.getOriginalSequenceNumber(), sourceID);
        final List<MessageObserver> obsList;
        if (msg instanceof FinalReturnMessage) {
            obsList = fMessageObserverMap.remove(pair);
        } else {
            obsList = fMessageObserverMap.get(pair);
        }
        
        if (obsList == null) {
            PackageInfo.LOGGER.log(DistcompLevel.SIX,
                       "No observers for message with ID:" + msg.getOriginalSequenceNumber() + " from src:" + sourceID);
        } else {
            // The execute() call might fail if the executor is already shut down, or if the queue is full.
            try {
                // The task holds the same list object that registration adds to, so observers
                // added after this point for a non-final message may also be notified.
                fDispatchExec.execute(new Runnable() {
                    public void run() {
                        final List<MessageObserver> observers;
                        synchronized (obsList) {
                            observers = new LinkedList<MessageObserver>(obsList);
                        }
                        for (MessageObserver observer : observers) {
                            try {                            
                                // Null entries in the list are skipped rather than failing the
                                // whole dispatch.
                                if (observer != null) {
                                    PackageInfo.LOGGER.log(DistcompLevel.SIX,
                                               "Message " + msg.getClass().getSimpleName()
                                               + " " + msg.getOriginalSequenceNumber() + " dispatched to " + observer);
                                    observer.completed(msg, sourceID);
                                }
                            } catch (Throwable t) {
                                // A throwing observer is only logged, so the remaining observers
                                // are still notified.
                                PackageInfo.LOGGER.log(DistcompLevel.ONE,
                                           "ReturnMessageObserver threw a Throwable.", t);
                            }
                        }
                    }
                });
            } catch (RejectedExecutionException e) {
                // On rejection no observer sees this message. For a final message the registration
                // has already been removed, so the message will not be delivered later.
                fErrorHandler.executorError(e);
            }
        }
    }
    
    // Guards the check-and-replace of the pre-allocated observer list.
    private final Object fNewMessageObserverListLock = new Object();
    // Pre-allocated list that is put into the map when no list exists yet for a key; replaced once it has been used.
    private List<MessageObserver> fNewMessageObserverList =
        Collections.synchronizedList(new LinkedList<MessageObserver>());
    
    /**
     * Add a {@link MessageObserver} which will be notified upon arrival of
     * {@link ReturnMessage}s having original sequence numbers matching the
     * sequence number of the {@link ObservableMessage}
     * and having an {@link Instance} from the {@link Collection} of source addresses.
     */
    public void addReturnMessageObserver(ObservableMessage message,
                                         Collection<Instance> sourceIDs,
                                         MessageObserver observer) {
        for (Instance instance : sourceIDs) {
            addOneReturnMessageObserver(message, instance, observer);
        }
    }

    /**
     * Each key must get its own list object. The lock ensures the pre-allocated list goes into the
     * map under at most one key before it is replaced.
     */
    private void addOneReturnMessageObserver(ObservableMessage message,
                                             Instance sourceID,
                                             MessageObserver observer) {
        final Pair<Long, Instance> pair = new Pair<Long, Instance>(message.getSequenceNumber(), sourceID);
        final List<MessageObserver> observerList;
    
        // Inserting the pre-allocated list and replacing it must happen atomically.
        synchronized (fNewMessageObserverListLock) {
            final List<MessageObserver> tmpObserverList = fMessageObserverMap.putIfAbsent(pair, fNewMessageObserverList);
            if (tmpObserverList == null) {
                // Successful insert, so use the list that putIfAbsent() put into the map.
                observerList = fNewMessageObserverList;
                fNewMessageObserverList =
                    Collections.synchronizedList(new LinkedList<MessageObserver>());
            } else {
                // An entry already exists in the map, so add to that list.
                observerList = tmpObserverList;
            }
        }
        
        // Runs outside fNewMessageObserverListLock. The list is a synchronized list, so concurrent
        // adds for the same key do not need that lock.
        observerList.add(observer);
        PackageInfo.LOGGER.log(DistcompLevel.SIX, "Size of MessageObserverMap = " + fMessageObserverMap.size());
    }  // addOneReturnMessageObserver() ends

    public Dispatcher<ReturnMessage> getDispatcher() {
        return this;
    }

    /**
     * Drops every registration without notifying any observer, neither completed nor aborted.
     */
    public void destroy() {
        fMessageObserverMap.clear();
    }
    
    // For CommunicationObserver
    public void communicationLost(final Instance remoteEndPoint, final Throwable t) {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                   "ReturnMessageDispatcherImpl.communicationLost(" + remoteEndPoint + ", ...)", t);
        
        // Go through the observer map and purge the entries for this instance.
        final Set<Pair<Long, Instance>> keys = fMessageObserverMap.keySet();
        // Observer lists paired with their sequence numbers, to be notified of the abort.
        final List<Pair<List<MessageObserver>, Long>> toNotify
            = new LinkedList<Pair<List<MessageObserver>, Long>>();
        
        Pair<List<MessageObserver>, Long> nextRemoval;
        // Iterating a ConcurrentHashMap key set while removing entries does not throw
        // ConcurrentModificationException.
        for (Pair<Long, Instance> key : keys) {
            if (key.getSecond().equals(remoteEndPoint)) {
                // Cache the observers that we need to inform of the failure.
                final List<MessageObserver> rmos = fMessageObserverMap.remove(key);
                if (rmos != null) {
                    nextRemoval = new Pair<List<MessageObserver>, Long>(rmos, key.getFirst());
                    toNotify.add(nextRemoval);
                }
            }
        }
        
        // And notify the observers of the communication failure.
        try {
            // A single task notifies all affected lists. If it is rejected, none of them are told,
            // and their entries are already gone from the map.
            fDispatchExec.execute(new Runnable() {
                public void run() {
                    for (Pair<List<MessageObserver>, Long> rmoPair : toNotify) {
                        // The sequence number from the map key is what observers receive as the
                        // aborted ID.
                        final long parforID = rmoPair.getSecond();
                        for (MessageObserver rmo : rmoPair.getFirst()) {
                            try {
                                rmo.aborted(parforID, remoteEndPoint);
                            } catch (Throwable tt) {
                                PackageInfo.LOGGER.log(DistcompLevel.ONE,
                                           "ReturnMessageObserver threw a Throwable.", tt);
                            }
                        }
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            fErrorHandler.executorError(e);
        }
    }
    
    /**
     * Only lost connections affect registrations, so nothing happens here.
     */
    public void communicationEstablished(final Instance instance) {
        // no op
    }
}
