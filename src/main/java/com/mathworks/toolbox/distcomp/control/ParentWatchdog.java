package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.nativedmatlab.ProcessManipulation;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.sun.jini.start.LifeCycle;

import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Watchdog that will kill the JVM in which it is running, if at any time
 * the parent process of the JVM ceases to exist, according to the OS. Useful
 * for processes that will only ever run at the behest of a parent process,
 * and are meant to have the same lifetime as their parent.
 */
public class ParentWatchdog implements Runnable, Remote {

    ProcessManipulation fNative = new ProcessManipulation();
    int fParentPID;
    Thread fThread;
    Remote fStub;

    public ParentWatchdog() {
        initWatchdog();
    }

    public ParentWatchdog(String[] args, LifeCycle lifecycle) {
        initWatchdog();
    }

    /** service or persistent starter constructor: the JDK has no RMI activation, so the watchdog
     * is exported as a plain remote object */
    public ParentWatchdog(MarshalledObject data) throws RemoteException {
        // The export port comes from the watchdogExportPort system property. The default of 0 lets
        // RMI pick any free port.
        fStub = UnicastRemoteObject.exportObject(this, Integer.getInteger("com.mathworks.toolbox.distcomp.watchdogExportPort", 0));
        initWatchdog();
    }

    /**
     * The parent PID is read only once. A value of zero or less is logged and starts no thread, so
     * no watchdog runs.
     */
    protected void initWatchdog() {
        fParentPID = fNative.getParentPID();
        if (fParentPID <= 0) {
            PackageInfo.LOGGER.log(
                DistcompLevel.ZERO,
                "Unable to get parent pid. getParentPID returned : " + fParentPID);
        } else {
            fThread = new Thread(this, "ParentWatchdog");
            // A daemon thread, so this thread alone never keeps the JVM alive.
            fThread.setDaemon(true);
            fThread.start();
            PackageInfo.LOGGER.log(
                DistcompLevel.TWO,
                "Watchdog will kill JVM (" + fNative.getPID() + ") when pid: " +
                fParentPID + " is no longer alive");
        }
    }

    /**
     * Polls once a second and has no exit of its own; only the kill ends it. Any Throwable,
     * including an interrupted sleep, is dropped and polling carries on.
     */
    public void run() {
        while(true) {
            try {
                Thread.sleep(1000);
                if (!fNative.isPIDAlive(fParentPID)) {
                    PackageInfo.LOGGER.log(
                        DistcompLevel.ZERO,
                        "Watchdog about to kill JVM as pid: " + fParentPID +
                        " is no longer alive");
                    fNative.sendSIGKILL();
                }
            } catch (Throwable t) {
            }
        }
    }
}
