/*
 * Starts the connector service once per class load and exposes its local URL. Class-level static
 * state holds the port and a four-value state. start asks MATLAB for the service on the MATLAB
 * thread, then records the port and marks the state RUNNING on the event thread, or marks it
 * FAILED if an exception occurs. runWhenReady keeps deferring work until isRunning reports both
 * RUNNING and an obtainable message service.
 */
package com.mathworks.addons;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Log;

import java.util.concurrent.TimeUnit;

/**
 * Starts and provides information about the connector service.
 */
public final class ConnectorFactory {

    /**
     * Set only in the success callback; it stays null until the connector has started.
     */
    private static String sPort;
    private static ConnectorState sConnectorState = ConnectorState.NOT_STARTED;

    static {
        // Loading the class starts the connector, so the first reference to any member triggers
        // startup.
        start();
    }

    /**
     * Starts the connector.
     */
    static synchronized void start() {
        // A second call while STARTING or RUNNING does nothing; only NOT_STARTED or FAILED leads
        // to a new attempt.
        if (sConnectorState.equals(ConnectorState.RUNNING) || sConnectorState.equals(ConnectorState.STARTING)) {
            return;
        }

        sConnectorState = ConnectorState.STARTING;
        MatlabWorker<Object> worker = new MatlabWorker<Object>() {
            @Override
            public Object runOnMatlabThread() throws Exception {
                // The request asks for one return value and passes no arguments.
                return feval("connector.ensureServiceOn", new Object[0], 1);
            }

            // Takes the port from element 3 of the first entry in the second returned element, as
            // a string.
            public void runOnAWTEventDispatchThread(Object retVal) {
                Object[] returnVal = (Object[]) retVal;
                Object[] array = (Object[]) returnVal[1];
                Object[] array2 = (Object[]) array[0];
                sPort = array2[3].toString();
                sConnectorState = ConnectorState.RUNNING;
            }

            @Override
            protected void handleException(Exception ex, boolean usedDefault) {
                // Marking the state FAILED lets a later call to start try again.
                sConnectorState = ConnectorState.FAILED;
                super.handleException(ex, usedDefault);
            }
        };
        worker.start();
    }

    /**
     * Returns the state of the connector service
     *
     * @return true if connector service is running
     */
    static boolean isRunning() {
        // Besides the state being RUNNING, the message service must also be obtainable; any
        // exception is logged and counts as not running.
        if (!sConnectorState.equals(ConnectorState.RUNNING)) {
            return false;
        }

        try {
            MessageServiceFactory.getMessageService();
            return true;
        } catch (Exception ex) {
            Log.logException(ex);
            return false;
        }
    }

    /**
     * Provides the connector URL.
     *
     * @return the connector's URL
     */
    public static String getConnectorURL() {
        assert isRunning() : "Connector url does not exist because the connector is not running.";
        return "http://localhost:" + sPort + "/";
    }

    /**
     * If the connector is not ready, this re-checks every 500 ms on the event queue. A FAILED
     * state never becomes RUNNING by itself, so retries continue until start is called and
     * succeeds.
     */
    public static void runWhenReady(final Runnable runnable) {
        if (isRunning()) {
            runnable.run();
        } else {
            final long delay = 500L;
            final TimeUnit unit = TimeUnit.MILLISECONDS;
            MJUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    runWhenReady(runnable);
                }
            }, delay, unit);
        }
    }

    private enum ConnectorState {
        FAILED, NOT_STARTED, STARTING, RUNNING
    }
}
