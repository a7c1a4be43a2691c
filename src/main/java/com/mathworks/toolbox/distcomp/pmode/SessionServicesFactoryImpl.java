/*
 * Builds the services of a pool session: an error handler, a keep-alive for the instances
 * connected in an output group, and the parfor controller factory handed in at construction.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.KeepAlive;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.SessionRoleMapping;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionServicesFactory;

/**
 * The services of a pool session: any lost connection or failed read or write ends the session,
 * the connected processes are kept alive, and parfor loops are controlled by the given factory.
 */
public final class SessionServicesFactoryImpl implements SessionServicesFactory {
    private final ParforController.Factory fParforControllerFactory;

    public SessionServicesFactoryImpl(final ParforController.Factory parforControllerFactory) {
        fParforControllerFactory = parforControllerFactory;
    }

    @Override
    public SessionErrorHandler buildErrorHandler(final SessionRoleMapping roleMapping) {
        // The true flag and the role mapping go straight to FatalErrorHandler; what the flag
        // selects is decided there.
        return new FatalErrorHandler(true, roleMapping);
    }

    @Override
    public KeepAlive buildKeepAlive(final OutputGroup outputGroup) {
        // The instances are read from the group when this is called, so the keep-alive covers
        // those connected at that moment.
        return new KeepAlive(outputGroup, outputGroup.getConnectedInstances());
    }

    @Override
    public ParforController.Factory getParforControllerFactory() {
        return fParforControllerFactory;
    }
}
