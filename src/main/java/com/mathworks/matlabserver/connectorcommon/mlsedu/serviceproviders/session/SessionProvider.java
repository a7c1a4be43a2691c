/*
 * Forwards each of the five session calls unchanged to the desktop services facade. The facade is
 * fetched from the service registry under the DesktopServicesFacade key and cast to Session.
 * Nothing is cached, so every call sees whichever facade is registered at that moment.
 */
package com.mathworks.matlabserver.connectorcommon.mlsedu.serviceproviders.session;

import com.mathworks.matlabserver.internalservices.serviceregistry.ServiceRegistryFactory;
import com.mathworks.matlabserver.internalservices.session.DeleteSessionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.session.DeleteSessionResponseMessageDO;
import com.mathworks.matlabserver.internalservices.session.LastUsedSessionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.session.LastUsedSessionResponseMessageDO;
import com.mathworks.matlabserver.internalservices.session.LoadSessionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.session.LoadSessionResponseMessageDO;
import com.mathworks.matlabserver.internalservices.session.NewSessionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.session.NewSessionResponseMessageDO;
import com.mathworks.matlabserver.internalservices.session.SaveSessionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.session.SaveSessionResponseMessageDO;
import com.mathworks.matlabserver.worker.desktopservices.DesktopServicesFacade;
import com.mathworks.matlabserver.worker.desktopservices.Session;

/**
 * The connector's sessions: those of the one worker in this MATLAB, whose desktop services are
 * looked up in the service registry on each call.
 */
public class SessionProvider implements Session {

    /**
     * The registered facade must implement Session, or the cast throws ClassCastException. If
     * getService returns null, the forwarding call throws NullPointerException.
     */
    private static Session worker() {
        return (Session) ServiceRegistryFactory.getServiceRegistry().getService(DesktopServicesFacade.class);
    }

    @Override
    public NewSessionResponseMessageDO newSession(String serviceId, NewSessionRequestMessageDO message) {
        // The service id and message are passed through unchanged, and the worker's response is
        // returned as it is, so any fault it sets reaches the caller.
        return worker().newSession(serviceId, message);
    }

    @Override
    public DeleteSessionResponseMessageDO deleteSession(String serviceId, DeleteSessionRequestMessageDO message) {
        return worker().deleteSession(serviceId, message);
    }

    @Override
    public LoadSessionResponseMessageDO loadSession(String serviceId, LoadSessionRequestMessageDO message) {
        return worker().loadSession(serviceId, message);
    }

    @Override
    public SaveSessionResponseMessageDO saveSession(String serviceId, SaveSessionRequestMessageDO message) {
        return worker().saveSession(serviceId, message);
    }

    @Override
    public LastUsedSessionResponseMessageDO lastUsedSession(String serviceId, LastUsedSessionRequestMessageDO message) {
        return worker().lastUsedSession(serviceId, message);
    }
}
