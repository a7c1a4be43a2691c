package com.mathworks.toolbox.distcomp.uddadaptor;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.EventListener;
import java.util.concurrent.Semaphore;

import javax.swing.event.EventListenerList;

import net.jini.core.event.RemoteEvent;

/**
 * This class is used to implement callbacks from the JVM to UDD.
 */
public class ProxyToUddAdaptor implements MatlabEventAdaptor, Serializable {

    private static final long serialVersionUID = -216900009638065189L;
    private Semaphore fConcurrentCallbackSemaphore;

    /**
     * Constructor for a ProxyToUddAdaptor.
     * @throws RemoteException declared by this constructor.
     */
    public ProxyToUddAdaptor() throws RemoteException {
        // The fair semaphore grants permits in arrival order. The limit is read here, so changing
        // MAX_CONCURRENT_CALLBACKS later only affects adaptors created afterwards.
        fConcurrentCallbackSemaphore  = new Semaphore(MAX_CONCURRENT_CALLBACKS, true);
    }

    /**
     * Maximum number of concurrent callbacks that may be made from the MATLAB
     * garbage collector.
     */
    public static int MAX_CONCURRENT_CALLBACKS = 5;

    public static interface ProxyListener extends EventListener {
        /**
         * Method called whenever the JVM needs to request
         * that the UDD layer perform an action.
         * @param evt RemoteEvent describing the callback.
         */
        public void proxyToUddAdaptorEvent(RemoteEvent evt);
    }

    /**
     * List of items registered as listening for UDD-split callbacks.
     */
    private EventListenerList listenerList = new EventListenerList();

    /**
     * Adds a proxyListener to receive notification when actions are requested
     * from the JVM. This is used to implement the UDD split-out wrappers.
     * @param listener {@link ProxyListener} to add.
     */
    public synchronized void addProxyListener(ProxyListener listener) {
        listenerList.add(ProxyListener.class, listener);
    }

    /**
     * Removes a proxyListener from receiving notification when actions are
     * requested from the JVM.
     * @param listener {@link ProxyListener} to remove.
     */
    public synchronized void removeProxyListener(ProxyListener listener) {
        listenerList.remove(ProxyListener.class, listener);
    }
    


    /**
     * Notifies proxy listeners of the given event.
     * @param evt the remote event to pass on to the listeners.
     */
    public void fireMatlabEvent(RemoteEvent evt) {
        // Limit maximum concurrent callbacks at a time
        try {
            // Each successful acquire holds a permit until matlabEventFinished is called. With 5
            // events unfinished, the sixth blocks the calling thread. If interrupted, the event is
            // dropped and no permit is held.
            fConcurrentCallbackSemaphore.acquire();
        } catch (InterruptedException e) {
            return;
        }

        // Grab the listeners before calling them. This ensures that changes
        // made to the list during the callbacks don't affect the listeners
        // array. 
        ProxyListener[] listeners = listenerList.getListeners(ProxyListener.class);
        // The permit stays taken even when there are no listeners, so matlabEventFinished is still
        // needed for every event that got past acquire.
        for (ProxyListener api : listeners) {
            api.proxyToUddAdaptorEvent(evt);
        }
    }

    /**
     * Call back to indicate that a MATLAB listener has finished processing its
     * callback to UDD and it is now safe to service another callback.
     * @param evt the event whose processing has finished.
     */
    public void matlabEventFinished(RemoteEvent evt)
    {
        // Call exactly once per event that passed acquire; Semaphore.release adds a permit even if
        // none was taken, which raises the limit.
        fConcurrentCallbackSemaphore.release();
    }
    
    
}
