package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleOutputGroup;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.io.Serializable;
import java.nio.LongBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;

/**
 * The Remote composite assistant provides a facility for client composite objects
 * and data which has a corresponding representation on the remote/backend.  It 
 * allows updating of the remote value, and also notifies the remote side when it
 * becomes irrelevant, as well as retrieving the correspondent remote data.
 * 
 */
public final class RemoteCompositeAssistant {
    /**
     * Remote keys queued by notifyRemoteClear, per process, until the next command sent to that
     * process drains them.
     */
    private final ConcurrentMap<ProcessInstance, ConcurrentLinkedQueue<Long>> fProc2Keys = 
        new ConcurrentHashMap<ProcessInstance, ConcurrentLinkedQueue<Long>>();

    private final SessionService fSession;
    private final RoleOutputGroup fComms;

    RemoteCompositeAssistant(SessionService session) {
        fSession = session;
        fComms = fSession.getRoleCommGroup();
    }
    
    /**
     * Request remote data; the result is delivered to the returned observer.
     * 
     * @param proc
     * @param remoteReference
     */
    public SingleRemoteEvaluationObserver retrieveCompositeValue(ProcessInstance proc, Object remoteReference) {
        assert fSession.isSessionRunning() : "No session to retrieve value";
        MFevalLargeDataCommand command  =
            new MFevalLargeDataCommand(
                "spmdlang.remoteRetrieval", 
                new Object[] {remoteReference, returnRemoteClearKeys(proc)}, 
                2);
        
        SingleRemoteEvaluationObserver observer = new SingleRemoteEvaluationObserver();
        
        fComms.sendTo(proc, command, observer);
        
        return observer;
    }

    
    /**
     * Send a composite to a remote lab.
     * The composite is contained in a number of byte buffers, which are freed
     * once the command has been sent.
     * 
     * @param proc
     * @param referenceBuffers
     */
    public SingleRemoteEvaluationObserver sendCompositeValue(
            final ProcessInstance proc, 
            ByteBufferHandle[] referenceBuffers) {        
        
        assert fSession.isSessionRunning() : "No session to retrieve value";

        MFevalLargeDataCommand command = new MFevalLargeDataCommand(
                "spmdlang.remoteStore",
                new Object[] {referenceBuffers, returnRemoteClearKeys(proc)},
                2);

        SingleRemoteEvaluationObserver observer = new SingleRemoteEvaluationObserver();
        
        fComms.sendTo(proc, command, observer);

        // The buffers are freed as soon as sendTo returns. Callers must not touch referenceBuffers
        // after this call.
        for (ByteBufferHandle ref : referenceBuffers) {
            ref.free();
        }
        
        return observer;
    }


    /**
     * Notifies the remote environment that the remote data associated with the 
     * remote reference is no longer relevant.
     * @param proc
     * @param remoteReference
     */
    public synchronized void notifyRemoteClear(ProcessInstance proc, long remoteReference) {
        // If two threads race here, putIfAbsent keeps the first queue and get returns that one, so
        // no key goes into a discarded queue.
        if (!fProc2Keys.containsKey(proc)) {
            ConcurrentLinkedQueue<Long> keyQueue = new ConcurrentLinkedQueue<Long>();
            fProc2Keys.putIfAbsent(proc, keyQueue);
        }
        fProc2Keys.get(proc).add(remoteReference);
    }
    

    /**
     * Called just before a command is sent to the backend to collect the keys of
     * cleared remote references for the given process, so they can travel with
     * the command. Returns null if there are none.
     * 
     * @param proc
     */
    public synchronized Object returnRemoteClearKeys(ProcessInstance proc) {
        // Swaps in a fresh queue so keys added from now on wait for the next command. replace does
        // nothing for a process with no entry, so such a process gets null and no entry is
        // created.
        ConcurrentLinkedQueue<Long> keys = fProc2Keys.replace(proc, new ConcurrentLinkedQueue<Long>());
        if (keys != null && !keys.isEmpty()) {
            return LongArrayHolder.build(keys);
        } else {
            // Null rather than an empty holder when nothing is pending.
            return null;
        }
    }
    
    /**
     * Serializable wrapper that carries the keys as a primitive long array.
     */
    private static final class LongArrayHolder implements Serializable {
        private static final long serialVersionUID = 2531185102001426248L;
        private long[] fArray;
        
        private LongArrayHolder(long[] array) {
            fArray = array;
        }

        static LongArrayHolder build(Queue<Long> queue) {
            // The array is sized from the queue. For example, keys 5 and 9 give {5, 9}.
            LongBuffer buff = LongBuffer.allocate(queue.size());
            for (Long next : queue) {
                buff.put(next);
            }
            return new LongArrayHolder(buff.array());
        }
        
        public long[] array() {
            return fArray;
        }
    }
}
