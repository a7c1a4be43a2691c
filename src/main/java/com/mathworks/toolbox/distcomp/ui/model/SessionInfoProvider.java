/*
 * Single-method source of a SessionInfo for callers that need one.
 */
package com.mathworks.toolbox.distcomp.ui.model;

import com.mathworks.toolbox.distcomp.pmode.SessionInfo;

public interface SessionInfoProvider {
    public SessionInfo getSessionInfo();
}
