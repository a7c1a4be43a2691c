/*
 * Decorates another Session. Every call is forwarded unchanged to the wrapped instance while this
 * handler's monitor is held, so no two session operations overlap, even operations of different
 * kinds. When the wrapped call throws MLSException, the handler does not rethrow. It builds a
 * fresh response of the matching type, stamps it with the request's uuid so the caller can pair it
 * with its request, and converts the exception into that response's fault. Any other exception is
 * not caught and passes through unchanged.
 */
package com.mathworks.matlabserver.workercommon.desktopservices.session;

import com.mathworks.matlabserver.internalservices.faults.FaultUtils;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;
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
import com.mathworks.matlabserver.worker.desktopservices.Session;

import java.util.logging.Logger;

/**
 * Runs the session calls of the wrapped session one at a time, and answers a failed call with a
 * response that carries its fault.
 */
public class SessionHandler implements Session {
    private static final Logger logger = Logger.getLogger(SessionHandler.class.getName());

    /**
     * The session that does the actual work; every call reaches it only through the synchronized
     * methods below.
     */
    private final Session session;

    public SessionHandler(Session session) {
        this.session = session;
    }

    @Override
    public synchronized NewSessionResponseMessageDO newSession(String serviceId, NewSessionRequestMessageDO message) {
        try {
            // The monitor is held for the whole wrapped call, so a slow save blocks a concurrent
            // load or delete until it returns.
            return session.newSession(serviceId, message);
        } catch (MLSException e) {
            // The new response is filled only with the uuid and the fault; nothing the wrapped
            // call did before failing survives in it.
            return fault(new NewSessionResponseMessageDO(), message.getUuid(), e);
        }
    }

    @Override
    public synchronized DeleteSessionResponseMessageDO deleteSession(String serviceId, DeleteSessionRequestMessageDO message) {
        try {
            return session.deleteSession(serviceId, message);
        } catch (MLSException e) {
            return fault(new DeleteSessionResponseMessageDO(), message.getUuid(), e);
        }
    }

    @Override
    public synchronized LoadSessionResponseMessageDO loadSession(String serviceId, LoadSessionRequestMessageDO message) {
        try {
            return session.loadSession(serviceId, message);
        } catch (MLSException e) {
            return fault(new LoadSessionResponseMessageDO(), message.getUuid(), e);
        }
    }

    @Override
    public synchronized SaveSessionResponseMessageDO saveSession(String serviceId, SaveSessionRequestMessageDO message) {
        try {
            return session.saveSession(serviceId, message);
        } catch (MLSException e) {
            return fault(new SaveSessionResponseMessageDO(), message.getUuid(), e);
        }
    }

    @Override
    public synchronized LastUsedSessionResponseMessageDO lastUsedSession(String serviceId, LastUsedSessionRequestMessageDO message) {
        try {
            return session.lastUsedSession(serviceId, message);
        } catch (MLSException e) {
            return fault(new LastUsedSessionResponseMessageDO(), message.getUuid(), e);
        }
    }

    /**
     * Generic over the response type, so each method gets back the concrete type it must return,
     * e.g. a NewSessionResponseMessageDO stays one. Only the exception's message is logged, not
     * its stack trace.
     */
    private static <T extends AbstractResponseMessageDO> T fault(T response, String uuid, MLSException e) {
        logger.warning("Session request failed: " + e.getMessage());
        response.setUuid(uuid);
        response.setFault(FaultUtils.convert(e));
        return response;
    }
}
