package com.mathworks.toolbox.distcomp.uddadaptor;

import com.mathworks.toolbox.distcomp.service.Exporter;

import java.rmi.server.ExportException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.export.ProxyAccessor;

/**
 * Class used to forward Jini RemoteEvents to a MathWorks MatlabEventAdaptor.
 */
public class DistcompObjectRemoteEventListener implements RemoteEventListener, ProxyAccessor {

    /** Exporter used by this class */
    private Exporter fExporter;

    /** Proxy to object implementing the RemoteEventListener interface. */
    private RemoteEventListener fProxy;

    //Use a synchronized HashSet to avoid concurrent mod exceptions.
    private Set<MatlabEventAdaptor> fAdaptorSet = Collections.synchronizedSet(
            new HashSet<MatlabEventAdaptor>());

    /**
     * Create a new DistcompObjectRemoteEventListener using an Exporter to
     * create a remote implementation of the RemoteEventListener interface.
     * 
     * @param exporter The exporter from which to get the remote object of this
     *        class.
     * @throws java.rmi.server.ExportException
     */
    public DistcompObjectRemoteEventListener(Exporter exporter) throws ExportException {

        fExporter = exporter;
        // Exporting hands out `this` before the constructor returns, so a remote notify can arrive
        // at once; fAdaptorSet is already set by then because field initializers run first.
        fProxy = (RemoteEventListener) fExporter.export(this);
    }

    /**
     * Add a MatlabEventAdaptor to this object. That is, when the notify(..)
     * method of this object is called, so will the
     * MatlabEventAdaptor.fireMatlabEvent(..) on every object added using this
     * method.
     * 
     * @param adaptor The MatlabEventAdaptor to add.
     */
    public void addEventAdaptor(MatlabEventAdaptor adaptor) {
        // Adding an adaptor that is already present has no effect, so each adaptor is called at
        // most once per event; equality is the adaptor's equals/hashCode.
        fAdaptorSet.add(adaptor);
    }

    /**
     * Remove a MatlabEventAdaptor from this object which was previously added
     * to this object using addEventAdaptor(..). 
     * That is, notify(..) on this object will no longer call
     * that same objects fireMatlabEvent(..) method since the association
     * between the adaptor and this object will be removed.
     * 
     * @param adaptor The MatlabEventAdaptor to remove.
     */
    public void removeEventAdaptor(MatlabEventAdaptor adaptor) {
        fAdaptorSet.remove(adaptor);
    }

    /**
     * Unexport this object's proxy from Jini.
     */
    public synchronized void unexport() {
        // Synchronized and followed by nulling fProxy, so repeated calls, including the one from
        // finalize, unexport only once.
        if (null != fProxy) {
            PackageInfo.LOGGER.log(Level.FINER, this.getClass().getSimpleName() + ": unexporting " + fExporter);
            fExporter.unexport(true);
        }
        fProxy = null;
    }

    /**
     * Retrieve a Jini proxy of this object, an instance of the RemoteEventListener interface.
     *
     * @return Object representing the proxy of this object.
     */
    public Object getProxy() {
        // Returns null once unexport() has run.
        return fProxy;
    }

    /**
     * Notify all listeners which, when receieved, call their
     * fireMatlabEvent(..) methods. It does a copy of the set of listeners and
     * then uses that copy when notifying them within this method, so
     * listeners may be added and removed (changing fAdaptorSet) without effect
     * on this method. That said, given that multiple remote clients could
     * modify this object's set of listeners, the following is to be noted: for
     * any one call to this method, it cannot be guaranteed that it includes
     * within its set of notified listeners those added AFTER this method has
     * started execution.
     * @param event the event passed in as a remote event from Jini.
     */
    public void notify(RemoteEvent event) {

        //make copy of the set to avoid concurrent modification exceptions
        MatlabEventAdaptor[] temp;
        // A synchronized set must be locked by hand for bulk reads; the array is a snapshot, so
        // adds and removes during firing do not affect this call.
        synchronized (fAdaptorSet) {
            temp = fAdaptorSet.toArray(new MatlabEventAdaptor[fAdaptorSet.size()]);
        }
        for (MatlabEventAdaptor l : temp) {
            // Adaptors are called outside the lock, so one may add or remove itself here. An
            // exception from one adaptor propagates and skips the rest.
            l.fireMatlabEvent(event);
        }
    }

    /**
     * The object finalizer, which will unexport this object's proxy.
     */
    protected void finalize() throws Throwable {
        PackageInfo.LOGGER.finest(this.getClass().getSimpleName() + " finalize started");
        try {
            // Any Throwable from unexport is logged at FINEST so that super.finalize still runs.
            unexport();
        } catch (Throwable e) {
            PackageInfo.LOGGER.log(Level.FINEST, this.getClass().getSimpleName() +
                    " Throwable during finalize.", e);
        } finally {
            super.finalize();
        }
    }
}
