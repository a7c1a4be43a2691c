package com.mathworks.matlabserver.webappcommon.comet;

import java.lang.reflect.Field;
import java.util.Timer;

import org.cometd.bayeux.server.ServerSession;
import org.cometd.server.BayeuxServerImpl;
import org.cometd.server.ServerSessionImpl;
import org.cometd.server.ext.AcknowledgedMessagesExtension;

/**
 * Extends BayeuxServerImpl to create our own server sessions through newServerSession
 * and to sweep them periodically on the server's timer.
 */
public class BayeuxServerHack extends BayeuxServerImpl {

    long startTime;

    public BayeuxServerHack() {
        addExtension(new AcknowledgedMessagesExtension());
    }

    @Override
    protected void doStart() throws Exception {
        super.doStart();

        // Cheesy reflection to get at private fields in BayeuxServerImpl
        Field f;
        // The timer field is private in BayeuxServerImpl, so it is read by reflection after
        // super.doStart(). If the field is renamed, getDeclaredField throws NoSuchFieldException
        // and the start fails.
        f = BayeuxServerImpl.class.getDeclaredField("_timer");
        f.setAccessible(true);
        Timer timer = (Timer) f.get(this);
        // the server start time is given to each TrackedServerSession
        // and passed to their sweep() implementation
        startTime = System.currentTimeMillis();
        // The first sweep runs after 50 ms and then every 50 ms. It shares the single thread of
        // java.util.Timer with the server's own tasks, so a slow sweep delays them.
        timer.schedule(new SessionSweepTask(this), 50, 50); // sweep sessions every 50 ms
    }

    /**
     * Sweep TrackedServerSession instances
     */
    final void sweepSessions() {
        for (ServerSession s : getSessions()) {
            if (s instanceof TrackedServerSession) {
                ((TrackedServerSession) s).sweep(startTime);
            }
        }
    }

    protected ServerSessionImpl newServerSession() {
        // A session created before doStart() receives a startTime of 0, the field's default.
        return new TrackedServerSession(this, startTime);
    }

    // disconnect the pairing key sessions on the current Bayeux server
    public void disconnectPairingKeySessions() {
    	// Only TrackedServerSession instances that report a pairing key are disconnected. Every
    	// other session stays connected.
    	for (ServerSession s : this.getSessions()) {
    		if (s instanceof TrackedServerSession) {
    			if (((TrackedServerSession) s).isPairingKeySession()) {
    				((ServerSessionImpl) s).disconnect();
    			}
    		}
    	}
    }
}
