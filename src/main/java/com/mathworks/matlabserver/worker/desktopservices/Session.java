/*
 * Declares five session calls: new, delete, load, save and last used. Each takes a service id
 * string and a request message of its own type, and returns the matching response type.
 */
package com.mathworks.matlabserver.worker.desktopservices;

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

/**
 * Interface to access the MATLAB session web services (save, load, new, etc)
 *
 */
public interface Session {
    /**
     * The serviceId is passed separately from the message in each of the five calls.
     */
    NewSessionResponseMessageDO newSession(String serviceId, NewSessionRequestMessageDO message);
    DeleteSessionResponseMessageDO deleteSession(String serviceId, DeleteSessionRequestMessageDO message);
    LoadSessionResponseMessageDO loadSession(String serviceId, LoadSessionRequestMessageDO message);
    SaveSessionResponseMessageDO saveSession(String serviceId, SaveSessionRequestMessageDO message);
    LastUsedSessionResponseMessageDO lastUsedSession(String serviceId, LastUsedSessionRequestMessageDO message);
}
