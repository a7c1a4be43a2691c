/*
 * Supplies the FatalErrorHandler used for peer sessions, fixing its one constructor argument to
 * true.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.pmode.FatalErrorHandler;

/**
 * The error handler of a peer session: any read, write or communication error ends the session.
 */
public final class PeerSessionFatalErrorHandler extends FatalErrorHandler {
    public PeerSessionFatalErrorHandler() {
        super(true);
    }
}
